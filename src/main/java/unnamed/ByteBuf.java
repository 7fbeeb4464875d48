/*
 * Holds a fixed-capacity byte array with read and write offsets that callers set directly through
 * setPositions. reset zeroes both offsets but leaves the bytes as they are.
 */
package unnamed;

public class ByteBuf {
	private byte[] data = null;
	private int readPos = 0;
	private int writePos = 0;

	public ByteBuf(int capacity) {
		data = new byte[capacity];
	}

	public void setPositions(int readPos, int writePos) {
		this.readPos = readPos;
		this.writePos = writePos;
	}

	public byte[] getData() {
		return data;
	}

	public int getReadPos() {
		return readPos;
	}

	public int getWritePos() {
		return writePos;
	}

	public void reset() {
		readPos = 0;
		writePos = 0;
	}
}
