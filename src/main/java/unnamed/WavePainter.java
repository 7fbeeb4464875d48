/*
 * Draws an animated wave. Each draw call first moves every WavePoint by speed, then builds one
 * path from (startX, startY) with a quadratic curve per point and strokes it several times at
 * growing offsets to form a trailing echo. The color and alpha from setColor and setAlpha are
 * applied again before each point.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

public class WavePainter {

	private int startX;
	private int startY;
	private int width;
	private int height;
	private int alpha;
	private int color;
	private WavePoint[] points;
	private Paint paint;
	private Path path;
	/**
	 * Each point's path is stroked copyCount times, each copy shifted a further (offsetX, offsetY)
	 * from the one before.
	 */
	private int copyCount = 5;
	private int offsetX = 5, offsetY = 5;
	private int speed = 10;
	private int pointCount = 1;// default display one wavepoint.
	private boolean debugLabels = false;

	public WavePainter(int startX, int startY, int width, int height, WavePoint[] points) {
		this.startX = startX;
		this.startY = startY;
		this.width = width;
		this.height = height;

		this.points = points;
		pointCount = this.points.length;
		paint = new Paint();

		// round corners for curve
		paint.setPathEffect(new CornerPathEffect(100));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.WHITE);
		paint.setAlpha(100);
		paint.setAntiAlias(true);
		this.path = new Path();
	}

	/**
	 * Bounces each point between top and bottom: with top 0, bottom 100 and speed 30, y goes from
	 * 90 to 120, then the next call clamps it to 100 and reverses. Hitting bottom also mirrors an
	 * x that lies right of halfWidth: halfWidth 100 turns x 130 into 70, while an x left of
	 * halfWidth stays.
	 */
	public void updatePoints() {
		WavePoint wp;
		for (int i = 0; i < pointCount; i++) {
			wp = points[i];
			if (wp.currentY >= wp.top && wp.currentY <= wp.bottom) {
				if (wp.movingDown) {
					wp.currentY += speed;
				} else {
					wp.currentY -= speed;
				}

			} else if (wp.currentY < wp.top) {
				wp.movingDown = true;
				wp.currentY = wp.top;
			} else if (wp.currentY > wp.bottom) {
				wp.movingDown = false;
				wp.currentY = wp.bottom;

				// recalculate currentX based on the halfWidth
				int check = wp.currentX - wp.halfWidth;
				if (check > 0) {
					wp.currentX = wp.halfWidth - check;
				} else if (check < 0) {
					wp.currentX = check + wp.halfWidth;
				}
			}
		}
	}

	public void setStrokeWidth(float width) {
		this.paint.setStrokeWidth(width);
	}

	public void setCopyCount(int count) {
		this.copyCount = count;
	}

	public void draw(Canvas canvas) {
		updatePoints();
		int totalOffsetX = 0, totalOffsetY = 0;
		WavePoint wp;
		this.path.reset();
		this.path.moveTo(startX, startY);
		for (int i = 0; i < pointCount; i++) {
			paint.setColor(this.color);
			paint.setAlpha(this.alpha);
			wp = points[i];
			// The path keeps earlier segments, so each pass redraws the whole curve built so far.
			this.path.quadTo(wp.currentX, wp.currentY, wp.right, wp.top);
			for (int j = 0; j < copyCount; ++j) {
				if (j > 0) {
					canvas.translate(offsetX, offsetY);
					totalOffsetX += offsetX;
					totalOffsetY += offsetY;
				}
				canvas.drawPath(this.path, this.paint);
			}
			// Undoes the copies' translations so that the next point is drawn on the unshifted
			// canvas.
			canvas.translate(-totalOffsetX, -totalOffsetY);
			totalOffsetX = 0;
			totalOffsetY = 0;
			if (debugLabels) {
				Paint debugPaint = new Paint();
				debugPaint.setTextSize(20);
				debugPaint.setStyle(Paint.Style.STROKE);
				debugPaint.setColor(this.color);
				canvas.drawCircle(wp.currentX, wp.currentY, 10, debugPaint);
				canvas.drawText("x" + i + ":" + wp.currentX + "y" + i + ":" + wp.currentY + "alf:" + this.paint.getAlpha(), wp.currentX, wp.currentY,
						debugPaint);
			}
		}
	}

	public void setColor(String color) {
		this.color = Color.parseColor(color);
		paint.setColor(this.color);
	}

	public void setAlpha(int i) {
		this.alpha = i;
		this.paint.setAlpha(alpha);
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

}
