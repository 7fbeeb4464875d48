/*
 * Player hooks that ScreenWakeController uses to query and drive playback.
 */
package unnamed;

public interface PlaybackCallback {
    boolean isPlaying();
    
    void onPlay();
    
    void onPause();
    
    void onStop();
}
