package unnamed;

/**
 * Keeps the last `capacity` characters appended (the bits BitReader read), oldest first.
 */
public class BitLog {
	private final char[] chars;
	private int start = 0;
	private int size = 0;

	public BitLog(int capacity) {
		chars = new char[capacity];
	}

	/**
	 * When full, the oldest character is dropped.
	 */
	public void append(char c) {
		if (chars.length == 0) {
			return;
		}
		if (size < chars.length) {
			chars[(start + size) % chars.length] = c;
			size++;
		} else {
			chars[start] = c;
			start = (start + 1) % chars.length;
		}
	}

	public void clear() {
		start = 0;
		size = 0;
	}

	public int size() {
		return size;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(size);
		for (int i = 0; i < size; i++) {
			builder.append(chars[(start + i) % chars.length]);
		}
		return builder.toString();
	}
}
