package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream bit by bit, most significant bit first, keeping one byte of lookahead in
 * nextByte.
 */
public class BitReader {
	/**
	 * Static, so every reader shares the count and it is never reset here. LoggingBitReader uses
	 * it to print bit positions.
	 */
	protected static int bitsRead;

	int bitIndex;
	protected BitLog history = new BitLog(50);
	private InputStream input;
	private int currentByte;
	private int nextByte;

	public BitReader(InputStream input) throws IOException {
		this.input = input;
		// Two bytes are read up front so that nextByte == -1 means currentByte is the last byte.
		// An empty stream leaves currentByte at -1.
		this.currentByte = this.input.read();
		this.nextByte = this.input.read();
	}

	private void advanceByte() throws IOException {
		// Assume we're reading 1 byte ahead from target read point so that we
		// can more easily detect if we've come to the end of file.
		this.currentByte = this.nextByte;
		this.nextByte = this.input.read();
		this.bitIndex = 0;
	}

	/**
	 * Decode the next bit from input stream
	 * 
	 * @return 0,1 or -1 if end of stream
	 */
	public int readBit() throws IOException {
		int bit = -1;
		// bitIndex 8 means the current byte is used up. The next byte is fetched lazily, on the
		// following read.
		if (this.bitIndex == Byte.SIZE) {
			this.advanceByte();
		}
		if (this.currentByte == -1) {
			return bit;
		}
		// Example: currentByte 0xA0 (1010 0000) with bitIndex 2 shifts right by 5 and yields 1.
		bit = ((this.currentByte >> (Byte.SIZE - 1 - this.bitIndex)) & 0x01);
		this.bitIndex++;
		this.history.append(bit == 0 ? '0' : '1');
		bitsRead++;
		return bit;
	}

	/**
	 * Decode up to 64 bits as a single long value, most significant bit first.
	 * 
	 * @param nBits
	 *            number of bits to decode [0:64]
	 * @return decoded long value
	 * @throws IOException
	 */
	public long readBits(int nBits) throws IOException {
		if (nBits > 64) {
			throw new IllegalArgumentException("Can not readByte more then 64 bit");
		}
		long value = 0L;
		for (int i = 0; i < nBits; i++) {
			value <<= 1;
			value |= this.readBit();
		}
		return value;
	}

	/**
	 * <p>
	 * Check if any remaining data is present in the stream. In the last byte,
	 * a single set bit followed only by zero bits counts as trailing padding.
	 * </p>
	 * <p>
	 * This routine does not write decoded digits to the history buffer.
	 * </p>
	 * 
	 * @throws IOException
	 * @return <code>false</code> if no data bits are left
	 */
	public boolean hasMoreBits() throws IOException {
		boolean hasMoreBits = true;
		if (this.bitIndex == Byte.SIZE) {
			this.advanceByte();
		}
		int mask = 1 << (Byte.SIZE - this.bitIndex - 1);
		// True when the bit about to be read is set and all bits below it are zero. Example:
		// bitIndex 5 gives mask 0x04 and tested bits 0x07, so a byte ending in 100 matches.
		boolean isLSB = ((((mask << 1) - 1) & this.currentByte) == mask);
		if ((this.currentByte == -1) // EOF
				|| ((this.nextByte == -1) && isLSB) // only trailing padding left in the last byte
		) {
			hasMoreBits = false;
		}
		return hasMoreBits;
	}

	public long readRemainingBits() throws IOException {
		// Reads up to the next byte boundary. At bitIndex 8 this reads zero bits and returns 0.
		return this.readBits(Byte.SIZE - this.bitIndex);
	}
}
