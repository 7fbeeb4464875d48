/*
 * Timer task for SongPlayer that pauses playback when songPlayAt is flagged onBack while playing,
 * and otherwise calls broadcastCurrent.
 */
package unnamed;

import com.garreno.ntc.audio.player.SongPlayer;

import java.util.TimerTask;

public class PlaybackProgressTask extends TimerTask {

    final SongPlayer player;

    public PlaybackProgressTask(SongPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        // A tick that pauses sends no broadcast.
        if (player.songPlayAt != null && player.songPlayAt.onBack && player.isPlaying())
            player.pause();
        else {
            player.broadcastCurrent();
        }
    }

}
