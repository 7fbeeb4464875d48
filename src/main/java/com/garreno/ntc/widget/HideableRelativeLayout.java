/*
 * Slides a RelativeLayout in and out by changing its top margin 30 px on each draw pass. show sets
 * the showing flag and invalidates the view. Each onDraw then calls slideDown and invalidates
 * again, until slideDown can take no more steps and the flag is cleared. slideUp works the same
 * way for the hiding flag. It moves the view up until only 5 px remain visible. Only
 * RelativeLayout or LinearLayout parent params are moved, and with any other params the flag
 * clears on the first pass.
 */
package com.garreno.ntc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class HideableRelativeLayout extends RelativeLayout {
    private boolean hiding = false;
    private boolean showing = false;

    public HideableRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public HideableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HideableRelativeLayout(Context context) {
        super(context);
    }

    /**
     * Returns true when a step was applied and false once the margin reaches -(height - 5). With
     * height 200, the margin goes 0, -30, …, -180, then -210, which is clamped to -195. The next
     * call finds no room and returns false.
     */
    private boolean slideUp() {
        boolean effectComplete = false;
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        int height = this.getHeight();
        if (lp instanceof android.widget.RelativeLayout.LayoutParams) {
            android.widget.RelativeLayout.LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) lp;
            if (rlp.topMargin > -(height - 5)) {
                rlp.topMargin -= 30;
                if (rlp.topMargin < -(height -5))
                    rlp.topMargin = -(height - 5);
                // Reassigning the params requests a new layout, so the new margin takes effect.
                this.setLayoutParams(rlp);
                effectComplete = true;
            }
        } else if (lp instanceof android.widget.LinearLayout.LayoutParams) {
            android.widget.LinearLayout.LayoutParams rlp = (android.widget.LinearLayout.LayoutParams) lp;
            if (rlp.topMargin > -(height - 5)) {
                rlp.topMargin -= 30;
                if (rlp.topMargin < -(height - 5))
                    rlp.topMargin = -(height - 5);
                this.setLayoutParams(rlp);
                effectComplete = true;
            }
        }
        return effectComplete;
    }

    /**
     * Mirrors slideUp toward a margin of 0; with a margin of -195 it takes seven steps, and the
     * last step, to +15, is clamped to 0.
     */
    private boolean slideDown() {
        boolean effectComplete = false;
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        if (lp instanceof android.widget.RelativeLayout.LayoutParams) {
            android.widget.RelativeLayout.LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) lp;
            if (rlp.topMargin < 0) {
                rlp.topMargin += 30;
                if (rlp.topMargin > 0)
                    rlp.topMargin = 0;
                this.setLayoutParams(rlp);
                effectComplete = true;
            }
        } else if (lp instanceof android.widget.LinearLayout.LayoutParams) {
            android.widget.LinearLayout.LayoutParams rlp = (android.widget.LinearLayout.LayoutParams) lp;
            if (rlp.topMargin < 0) {
                rlp.topMargin += 30;
                if (rlp.topMargin > 0)
                    rlp.topMargin = 0;
                this.setLayoutParams(rlp);
                effectComplete = true;
            }
        }
        return effectComplete;
    }

    public void hide() {
    }

    public void show() {
        hiding = false;
        showing = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hiding) {
            if (!slideUp())
                hiding = false;
            // The view invalidates again even on the pass that clears the flag; the following pass
            // then finds no flag set and stops.
            invalidate();
        } else if (showing) {
            if (!slideDown())
                showing = false;
            invalidate();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

}
