/*
 * Wraps one SharedPreferences file, named after the package or by the caller, opened in private
 * mode. Every write goes through a single shared editor and commits synchronously before
 * returning.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

	  private SharedPreferences prefs;
	  private SharedPreferences.Editor editor;
		
	  public PreferenceStore(Context context) {
	    prefs = context.getSharedPreferences(context.getPackageName(), 0);
	    // One editor is kept for the object's lifetime and reused by each put and remove.
	    editor = prefs.edit();
	  }
	  
	  public PreferenceStore(Context context,String name) {
		    prefs = context.getSharedPreferences(name, 0);
		    editor = prefs.edit();
		  }
	
	  public int getInt(String key) {
	    // A missing key reads as 0. getString returns "" instead.
	    return prefs.getInt(key, 0);
	  } 
	  
	  public void putInt(String key,int value) {
	    editor.putInt(key, value);
	    editor.commit();
	  }

	  public void putString(String key, String value) {
		    editor.putString(key, value);
		    editor.commit();
		  }

	  public void putBoolean(String key, boolean value) {
		    editor.putBoolean(key, value);
		    editor.commit();
		  }

	  public String getString(String key) {
	    return prefs.getString(key,"");
	  }
	  
	  /**
	   * Unlike getInt and getString, the caller picks the default.
	   */
	  public boolean getBoolean(String key, boolean defaultValue) {
		  return prefs.getBoolean(key, defaultValue);
		}
	  
	  public void remove(String key) {
		    editor.remove(key);
		    editor.commit();
		  }
	  
}
