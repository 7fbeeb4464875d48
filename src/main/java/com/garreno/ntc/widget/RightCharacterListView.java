/*
 * Draws a vertical strip of the letters A to Z plus # and turns a finger's vertical position into
 * one of them. dispatchTouchEvent maps y to a slot index, tells the registered listener when the
 * slot changes, and stores the slot in choose. onDraw paints the letter at choose in gray, and
 * setColor sets the same highlight from code.
 */
package com.garreno.ntc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garreno.ntc.kok.KOKApplication;

import unnamed.LetterChangeListener;

/**
 * 联系人右边字母提示列表
 */
public class RightCharacterListView extends View {

    private LetterChangeListener onTouchingLetterChangedListener;
    private String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
    /**
     * Index of the highlighted letter; -1 highlights none. Lifting the finger does not clear it.
     */
    int choose = -1;
    Paint paint = new Paint();

    public RightCharacterListView(Context context) {
        super(context);
    }

    public RightCharacterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Handles every touch here and returns true without calling super, so this method consumes
     * every event of the gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        final LetterChangeListener listener = onTouchingLetterChangedListener;
        // Splits the height into 27 equal bands: with height 540 and y 100, 100/540*27 = 5, which
        // gives "F". The cast truncates toward zero, so a y slightly above the top still gives 0.
        // Results outside 0..26 are dropped by the range checks below.
        final int c = (int) (y / getHeight() * letters.length);

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Without a listener, touches never change the selection; a move within the same band
            // does not fire again.
            if (oldChoose != c && listener != null) {
                if (c >= 0 && c < letters.length) {
                    listener.onTouchingLetterChanged(letters[c]);
                    choose = c;
                    invalidate();
                }
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (oldChoose != c && listener != null) {
                if (c >= 0 && c < letters.length) {
                    listener.onTouchingLetterChanged(letters[c]);
                    choose = c;
                    invalidate();
                }
            }
            break;

        case MotionEvent.ACTION_UP:
            invalidate();
            break;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division: a height of 540 gives 20 px per letter, and any remainder is left
        // empty at the bottom.
        int singleHeight = height / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.WHITE);
            paint.setTypeface(Typeface.DEFAULT);
            // Text size steps with the stored screen height: 11 up to 400, 17 up to 800, and 23
            // above that.
            if (KOKApplication.ScreenHeight<=400)
            	paint.setTextSize(11);
            else if (KOKApplication.ScreenHeight<=800)
            	paint.setTextSize(17);
            else
            	paint.setTextSize(23);
            paint.setAntiAlias(true);
            if (i == choose) {
                paint.setColor(Color.GRAY);
            }
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // The baseline sits at the bottom of slot i; with 20 px slots, slot 0 is at 20 and
            // slot 26 at 540.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // reset clears color, size and typeface, so each letter starts from a default Paint.
            paint.reset();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	return super.onTouchEvent(event);
    }

    /**
     * Highlights the letter equal to s. An unknown string keeps the old highlight but still
     * redraws.
     */
    public void setColor(String s) {
    	for (int index=0;index<letters.length;index++){
    		if (letters[index].equals(s)){
    			choose=index;
    			break;
    		}
    	}
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(LetterChangeListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }
}
