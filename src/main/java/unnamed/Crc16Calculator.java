package unnamed;

public final class Crc16Calculator {
	
	/**
	 * The register starts at 0xffff; 0x8005 is the generator with its top bit implied.
	 */
	private short register = (short) 0xffff;
	private static short polynomial = (short) 0x8005;
	
	/**
	 * Update CRC, used when data is received bit by bit
	 * 
	 * @param bit, value whose low bits are fed in
	 * @param bits, number of bits to feed, highest first
	 * */
	public void update(int bit, int bits) {

		int mask;
		// bits should be 1 to 32; for example, bits = 8 gives mask 0x80, so the highest bit is fed
		// first.
		mask = 1 << (bits - 1);

		do {

			// XOR in the polynomial when the input bit differs from the register's top bit.
			if ((bit & mask) == 0 ^ (register & 0x8000) == 0) {

				register <<= 1;
				register ^= polynomial;

			} else {
				register <<= 1;
			}

		} 
		while ((mask >>>= 1) != 0);

	}
}
