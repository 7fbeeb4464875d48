package com.garreno.ntc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.garreno.ntc.R;

import unnamed.FadeOutTask;
import unnamed.ViewFlowController;

/**
 * One circle per item of the bound ViewFlow, the selected one drawn over its place (filled by
 * default, the others stroked); it follows the flow's scroll between two selections. With
 * fadeOut > 0 (ms) it fades out that long after the last selection and shows again on the next.
 */
public class CircleFlowIndicator extends View implements ViewFlowController {
	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	/**
	 * Set by FadeOutTask on the fade-out animation; hides the indicator when it ends.
	 */
	public Animation.AnimationListener hideOnFadeEnd = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			setVisibility(View.GONE);
		}
	};

	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius = 4;
	private float activeRadius = 4;
	private float circleSeparation = 12;
	private boolean centered = false;
	private int fadeOutTime = 0;
	private ViewFlow viewFlow;
	private int currentPosition;
	private int pageWidth;
	private FadeOutTask fadeOutTask;
	private Animation fadeAnimation;

	public CircleFlowIndicator(Context context) {
		super(context);
		initPaint(activePaint, 0xFFFFFFFF, STYLE_FILL);
		initPaint(inactivePaint, 0x44FFFFFF, STYLE_STROKE);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		initPaint(activePaint, t.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF),
				t.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL));
		initPaint(inactivePaint, t.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF),
				t.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE));
		radius = t.getDimension(R.styleable.CircleFlowIndicator_radius, radius);
		activeRadius = t.getDimension(R.styleable.CircleFlowIndicator_activeRadius, radius);
		circleSeparation = t.getDimension(R.styleable.CircleFlowIndicator_circleSeparation, 3 * radius);
		centered = t.getBoolean(R.styleable.CircleFlowIndicator_centered, centered);
		fadeOutTime = t.getInt(R.styleable.CircleFlowIndicator_fadeOut, fadeOutTime);
		t.recycle();
	}

	private static void initPaint(Paint paint, int color, int type) {
		paint.setColor(color);
		paint.setStyle(type == STYLE_FILL ? Paint.Style.FILL : Paint.Style.STROKE);
	}

	/**
	 * Statics FadeOutTask calls: the fade-out delay, and the fade-out animation's setter and getter.
	 */
	public static int getFadeOutTime(CircleFlowIndicator indicator) {
		return indicator.fadeOutTime;
	}

	public static void setFadeAnimation(CircleFlowIndicator indicator, Animation animation) {
		indicator.fadeAnimation = animation;
	}

	public static Animation getFadeAnimation(CircleFlowIndicator indicator) {
		return indicator.fadeAnimation;
	}

	public void setViewFlow(ViewFlow flow) {
		viewFlow = flow;
		requestLayout();
		invalidate();
	}

	/**
	 * Outer width and height of the flow, then the width and height of one of its pages; the page
	 * width turns the flow's scroll into the active circle's offset.
	 */
	public void setBounds(int width, int height, int innerW, int innerH) {
		pageWidth = innerW;
		invalidate();
	}

	public void onViewSelected(View view, int position) {
		currentPosition = position;
		if (fadeOutTime > 0) {
			setVisibility(View.VISIBLE);
			if (fadeOutTask == null || !FadeOutTask.isRunning(fadeOutTask)) {
				fadeOutTask = new FadeOutTask(this, null);
				fadeOutTask.execute();
			} else {
				fadeOutTask.resetCounter();
			}
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = viewFlow != null ? viewFlow.getPageCount() : 0;
		float r = Math.max(radius, activeRadius);
		int w = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(2 * r + Math.max(count - 1, 0) * circleSeparation);
		int h = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * r);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = viewFlow != null ? viewFlow.getPageCount() : 0;
		if (count == 0) {
			return;
		}
		float r = Math.max(radius, activeRadius);
		float left = centered ? (getWidth() - (count - 1) * circleSeparation) / 2 : getPaddingLeft() + r;
		float y = getPaddingTop() + r;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * circleSeparation, y, radius, inactivePaint);
		}
		float offset = 0;
		if (pageWidth > 0) {
			offset = (float) (viewFlow.getScrollX() - ViewFlow.getCurrentScreen(viewFlow) * pageWidth) / pageWidth;
		}
		canvas.drawCircle(left + (currentPosition % count + offset) * circleSeparation, y, activeRadius, activePaint);
	}
}
