/*
 * Declares the events an audio player reports to its owner: length, errors, metadata key/value
 * pairs, PCM buffer fill levels, and start and stop.
 */
package com.garreno.ntc.audio.player;

public abstract interface PlayerCallback {
  public abstract void playerDuration(int duration);

  public abstract void playerException(Throwable errorMesage);

  public abstract void playerMetadata(String key, String value);

  public abstract void playerPCMFeedBuffer(boolean isPlaying, int bufferSizeInMs,
      int bufferCapacityInMs, int audioFrameSize);

  public abstract void playerStarted();

  public abstract void playerStopped();
}
