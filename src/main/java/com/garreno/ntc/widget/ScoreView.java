/*
 * Image view that paints a FlagBar under its own image while playing is true. createFlagBar
 * replaces any earlier bar, loads its score from the given path and gives it five drawables.
 * showFlagBar creates a bar only when none exists, then sets its top, a 100 dp height and the
 * playhead position.
 */
package com.garreno.ntc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.CommonUtils;
import unnamed.FlagBar;

public class ScoreView extends ImageView{
	private FlagBar flagBar;
	private boolean playing = false;
	public FlagBar getFlagBar(){
		return flagBar;
	}
	public void createFlagBar(int screenWidth, String lyrics, String scorePath){
		Context context = getContext();
		// The previous bar releases its buffer before it is replaced.
		if (flagBar!=null)
			flagBar.releaseBuffer();
		flagBar = new FlagBar(screenWidth, lyrics);
		flagBar.setScorePath(scorePath);
		flagBar.loadScore();
		Drawable flagMark = context.getResources().getDrawable(R.drawable.kok_12_mtv_orange);
		Drawable flagText = context.getResources().getDrawable(R.drawable.kok_12_mtv_green);
		Drawable flagPlayhead = context.getResources().getDrawable(R.drawable.kok_12_mtv_red);
		Drawable flagLeft = context.getResources().getDrawable(R.drawable.kok_12_mtv_colorful);
		Drawable flagRight = context.getResources().getDrawable(R.drawable.kok_12_mtv_yellowicon);
		flagBar.setDrawables(flagMark, flagText, flagPlayhead, flagLeft, flagRight);	
	}
	public void showFlagBar(String lyrics, String scorePath){
		Context context = getContext();
		int screenWidth = CommonUtils.getScreenWidth(context);
		// An existing bar is reused, so once a bar exists the lyrics and score path passed here
		// are ignored.
		if (flagBar==null)
			createFlagBar(screenWidth, lyrics, scorePath);
		flagBar.setTopY(getTop());
		flagBar.setViewHeight(CommonUtils.dpToPx(context, 100f));
		// Puts the playhead at a quarter of the screen width, e.g. 270 px on a 1080 px screen.
		flagBar.setPlayheadX((int)(0.25f*screenWidth));
	}
	public void stopFlagBar(){
		if (flagBar!=null)
			flagBar.updateScroll();
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// A flag bar must exist whenever playing is true. It is drawn before super, so the image
		// content paints over it.
		if (playing)
			flagBar.draw(canvas);
		super.onDraw(canvas);
	}
	public void setFlagBar(FlagBar flagBar) {
		this.flagBar = flagBar;
	}
	public ScoreView(Context context) {
		super(context);
	}
	public ScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ScoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
}
