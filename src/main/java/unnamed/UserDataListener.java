/*
 * Callback for user-data changes: onUpdate receives the new data (possibly null), and onFailed
 * receives a message text.
 */
package unnamed;

public interface UserDataListener{
	public void onFailed(String text);

    public void onUpdate(Object result);
}
