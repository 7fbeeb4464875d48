package unnamed;

/**
 * Told by Karaoke's receiver when the "com.garreno.ntc.recordFinish" broadcast arrives.
 */
public interface KaraokeListener {
	public void onRecordFinish();
}
