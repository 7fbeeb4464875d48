/*
 * Adapts a ByteBuffer to the ByteChannel interface: reads copy out of it and writes put into it,
 * both at its current position. close does nothing, and the channel always reports itself open.
 */
package unnamed;

import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

public class ByteBufferChannel implements ByteChannel {

	ByteBuffer buffer;

	public ByteBufferChannel(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public void close() {
	}

	@Override
	public boolean isOpen() {
		return true;
	}

	@Override
	public int read(ByteBuffer dst) throws EOFException {
		byte[] dstBuffer = dst.array();
		int requestedLength = dst.remaining();
		// A read must fill all of dst's remaining bytes; a shorter buffer throws EOFException
		// instead of returning a partial count.
		if (buffer.remaining() < requestedLength) {
			throw new EOFException("Reading beyond end of stream");
		}
		buffer.get(dstBuffer, dst.position(), requestedLength);
		return requestedLength; // byte count
	}

	@Override
	public int write(ByteBuffer src) {
		int requestedLength = src.remaining();
		buffer.put(src);
		return requestedLength; // byte count
	}

}
