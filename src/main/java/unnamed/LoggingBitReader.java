/*
 * Extends BitReader with reads that also print one trace line per field. Each logged read decodes
 * a value, then logEntry prints the bit position where the field began, its tag, the raw bits
 * gathered in history and the decoded value, and clears history for the next field.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class LoggingBitReader extends BitReader {
	public LoggingBitReader(InputStream stream) throws IOException {
		super(stream);
	}

	/**
	 * The position column is '@' plus the start bit, padded to nine characters; the raw bits are
	 * padded so they end at column 100 when the text fits.
	 */
	private void logEntry(String tag, String value) {
		int index = 0;
		StringBuilder builder = new StringBuilder();
		int pos = bitsRead - this.history.size();
		String start = String.valueOf(pos);
		int startOffset = 8 - start.length();
		builder.append("@" + start);
		for (int i = 0; i < startOffset; ++i) {
			builder.append(' ');
		}
		builder.append(tag);
		int lineWidth = 100 - builder.length() - this.history.size();
		while (index < lineWidth) {
			builder.append(' ');
			++index;
		}
		builder.append(this.history).append(" (" + value + ")");
		this.history.clear();
		ScorePrinter.print(builder.toString());
	}

	/**
	 * Exp-Golomb style: n zeros, a 1, then n bits give 2^n - 1 plus those bits, so 00101 gives 3 +
	 * 1 = 4 and a leading 1 gives 0.
	 */
	private int readGamma() throws IOException {
		int result = 0;
		int zeros = 0;
		while (this.readBit() == 0) {
			++zeros;
		}
		return zeros > 0 ? (int) ((1 << zeros) - 1 + this.readBits(zeros)) : result;
	}

	public int readGammaLogged(String tag) throws IOException {
		int value = this.readGamma();
		logEntry(tag, String.valueOf(value));
		return value;
	}

	public long readBitsLogged(int iByteCount, String tag) throws IOException {
		long value = this.readBits(iByteCount);
		logEntry(tag, String.valueOf(value));
		return value;
	}

	public int readBitsLoggedAsInt(int iByteCount, String tag) throws IOException {
		long value = this.readBits(iByteCount);
		logEntry(tag, String.valueOf(value));
		return (int) value;
	}

	public int readSignedLogged(String tag) throws IOException {
		int value = this.readGamma();
		// Odd codes map to positive values and even codes to negative ones: 3 gives 2, 4 gives -2
		// and 0 gives 0.
		int result = ((value & 1) + (value >> 1)) * (((value & 1) << 1) - 1);
		logEntry(tag, String.valueOf(result));
		return result;
	}

	public boolean readFlagLogged(String tag) throws IOException {
		boolean result = this.readBit() == 0 ? false : true;
		logEntry(tag, result ? "1" : "0");
		return result;
	}

	/**
	 * Always consumes at least one bit: from bit 3 it reads one bit and then four, but from bit 0
	 * it skips the whole byte.
	 */
	public void skipToByteBoundary() throws IOException {
		this.readBit();
		this.readRemainingBits();
	}
}
