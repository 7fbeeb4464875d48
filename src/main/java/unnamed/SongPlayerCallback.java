/*
 * Feeds SongPlayer's timing fields from the audio player's callbacks and broadcasts them; start,
 * metadata and exception events are ignored.
 */
package unnamed;

import com.garreno.ntc.audio.player.PlayerCallback;
import com.garreno.ntc.audio.player.SongPlayer;

public class SongPlayerCallback implements PlayerCallback {

    final SongPlayer player;

    public SongPlayerCallback(SongPlayer player) {
        this.player = player;
    }

    @Override
    public void playerStarted() {
    }

    @Override
    public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs,
                                    int audioBufferCapacityMs, int totalBufferredDurationMs) {
        // The buffered total is stored even when no broadcast follows.
        player.curTimeMs = totalBufferredDurationMs;
        // Returns early only when aacPlayer is absent or paused and there is no m4aPlayer.
        if ((player.aacPlayer == null || player.aacPlayer.isPause()) && player.m4aPlayer == null) {
            return;
        }
        player.broadcastCurrent();
    }

    @Override
    public void playerStopped() {
        // Current time is set to the total before both broadcasts, so listeners see the end
        // position before completion.
        player.curTimeMs = player.totalTimeMs;
        player.broadcastCurrent();
        player.broadcastComplete();
    }

    @Override
    public void playerMetadata(String key, String value) {
    }

    @Override
    public void playerException(Throwable t) {
    }

    @Override
    public void playerDuration(int duration) {
        // A positive record duration wins: with record.duration 0 and a reported 215000,
        // totalTimeMs becomes 215000.
        player.totalTimeMs = player.record.duration > 0 ? player.record.duration : duration;
        player.broadcastDuration();
    }
}
