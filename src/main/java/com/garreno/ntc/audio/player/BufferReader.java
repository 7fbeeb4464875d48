package com.garreno.ntc.audio.player;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

/**
 * Reads an input stream on its own thread (run) into a ring of three Buffers of bufferSize bytes,
 * so a Decoder can take them with next() while the next ones fill. The stream is closed when it
 * ends or the reader is stopped.
 */
public class BufferReader implements Runnable {
	private final InputStream is;
	private final ArrayDeque<Buffer> free = new ArrayDeque<Buffer>();
	private final ArrayDeque<Buffer> filled = new ArrayDeque<Buffer>();
	private Buffer taken = null;
	private boolean ended = false;
	private boolean stopped = false;
	private int totalRead = 0;

	public BufferReader(int bufferSize, InputStream is) {
		this.is = is;
		for (int i = 0; i < 3; i++) {
			free.add(new Buffer(bufferSize));
		}
	}

	/**
	 * Sets the count of bytes read so far, which reading then adds to.
	 */
	public synchronized void setTotalRead(int totalRead) {
		this.totalRead = totalRead;
	}

	public synchronized int getTotalRead() {
		return totalRead;
	}

	@Override
	public void run() {
		try {
			while (true) {
				Buffer buffer;
				synchronized (this) {
					while (free.isEmpty() && !stopped) {
						wait();
					}
					if (stopped) {
						break;
					}
					buffer = free.poll();
				}
				// Fills the whole buffer unless the stream ends first.
				int size = 0;
				while (size < buffer.data.length) {
					int n = is.read(buffer.data, size, buffer.data.length - size);
					if (n < 0) {
						break;
					}
					size += n;
				}
				buffer.size = size;
				synchronized (this) {
					if (size > 0) {
						filled.add(buffer);
						totalRead += size;
					}
					if (size < buffer.data.length) {
						break;
					}
					notifyAll();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			synchronized (this) {
				ended = true;
				notifyAll();
			}
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Waits for the next filled buffer and hands it out; the one handed out before goes back to
	 * be filled again. Returns null once the stream has ended and every buffer is taken, or after
	 * stop.
	 */
	public synchronized Buffer next() throws InterruptedException {
		if (taken != null) {
			free.add(taken);
			taken = null;
			notifyAll();
		}
		while (filled.isEmpty() && !ended && !stopped) {
			wait();
		}
		if (stopped) {
			return null;
		}
		taken = filled.poll();
		return taken;
	}

	public synchronized void stop() {
		stopped = true;
		notifyAll();
	}
}
