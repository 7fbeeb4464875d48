package unnamed;

/**
 * Told by EncodeThread when a recording is finished: the path of the saved file, or "err".
 */
public interface RecordListener {
	public void onRecordFinished(String outputPath);
}
