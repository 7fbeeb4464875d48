package unnamed;

/**
 * SongPlayer callbacks for start, progress updates, and stop.
 */
public interface SongPlayerListener
{

    public abstract void OnProgress(int i, int j, String s);

    public abstract void OnStart(String s, int i);

    public abstract void OnStop();
}
