/*
 * Stores int values under string keys in a HashMap; putting a key again overwrites its earlier
 * value.
 */
package unnamed;

import java.util.HashMap;

public class IntStore
{
	private HashMap values = new HashMap();
	
	public void putValue(String key, int value) {
		values.put(key, Integer.valueOf(value));
	}
}
