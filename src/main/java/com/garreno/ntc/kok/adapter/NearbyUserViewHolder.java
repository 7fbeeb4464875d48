/*
 * Caches the views of one nearby-user row in the row's tag, so getView can rebind a recycled row
 * without new lookups.
 */
package com.garreno.ntc.kok.adapter;

import android.widget.TextView;

import com.garreno.ntc.widget.RecyclableImageView;

class NearbyUserViewHolder {
	final NearbyUserAdapter adapter;
	RecyclableImageView headImage;
	TextView userName;
	TextView userLevel;
	TextView userFuns;
	TextView userDistance;
	String tag;
	
	NearbyUserViewHolder(NearbyUserAdapter adapter) {
		this.adapter = adapter;
	}
}
