/*
 * Process-wide singleton holding the current foreground activity, its LayoutInflater, and a
 * key-value cache used to hand objects from one screen to the next.
 */
package com.garreno.ntc.kok;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import java.util.HashMap;

public class RRSystem {
	private static RRSystem inst;
	
	private Activity activity;
	
	private LayoutInflater layoutInflater;
	
	private HashMap objectCache;
	
	private RRSystem() {
		objectCache = new HashMap();
		inst = this;
	}
	
	public static RRSystem getInstance() {
		// The constructor stores itself in inst, so only the first call creates an instance.
		return null != inst?inst:new RRSystem();
	}
	
	public void clearObjectCache() {
		objectCache.clear();
	}
	
	public void destroy() {
		clearObjectCache();
	}
	
	public Activity getAt() {
		return activity;
	}
	
	public LayoutInflater getLayoutInflater() {
		return layoutInflater;
	}
	
	/**
	 * Reading a key also deletes it, so each stored value can be taken only once.
	 */
	public Object getObject(String key) {
		Object obj = objectCache.get(key);
		objectCache.remove(key);
		return obj;
	}
	
	public View getView(int resId) {
		return layoutInflater.inflate(resId, null, false);
	}
	
	public void putObject(String key, Object obj) {
		objectCache.put(key, obj);
	}
	
	public void setSystem(Activity activity) {
		this.activity = activity;
		// The inflater is refreshed with the activity, so getView() inflates in the context of the
		// latest registered one.
		layoutInflater = this.activity.getLayoutInflater();
		
		RRBaseActivity.system = getInstance();
	}
	
}
