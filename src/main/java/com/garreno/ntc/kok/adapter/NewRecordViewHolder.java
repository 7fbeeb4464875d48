/*
 * Caches one record row's three cover images, gender images and MV flags in the row's tag, so
 * getView rebinds a recycled row without new lookups.
 */
package com.garreno.ntc.kok.adapter;

import com.garreno.ntc.widget.RecyclableImageView;

class NewRecordViewHolder {

	final NewRecordAdapter adapter;
	RecyclableImageView record1MvFlag;
	RecyclableImageView record2MvFlag;
	RecyclableImageView record3MvFlag;
	RecyclableImageView gender1;
	RecyclableImageView gender2;
	RecyclableImageView gender3;
	RecyclableImageView view1;
	RecyclableImageView view2;
	RecyclableImageView view3;
	String tag;
	
	NewRecordViewHolder(NewRecordAdapter adapter) {
		this.adapter = adapter;
	}

}
