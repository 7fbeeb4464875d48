/*
 * Holds a fixed-capacity byte array and a separate count of valid bytes.
 */
package com.garreno.ntc.audio.player;

public class Buffer {
	Buffer(int len) {
		data = new byte[len];
	}

	public final byte[] getData() {
		return data;
	}

	public final int getSize() {
		return size;
	}

	public byte[] data;
	public int size;
}
