/*
 * Draws an animated stroked polyline that drifts a step per frame from the first feature point's
 * position toward the last one's and loops without a seam. Each draw call first runs update, which
 * offsets every base point by the current shift. It then strokes the curve twice, the second time
 * moved back one full start-to-end span, so the gap left by the drift is filled.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

public class CurveDrawer {

	/**
	 * offsetY accumulates the vertical drift and triggers the wrap in update.
	 */
	float offsetX, offsetY;

	private int alpha = 100;

	private int color = Color.WHITE;

	private int copies = 5;

	private float endX;

	private float startX;

	private CurvePoint[] points;

	private float endY;

	private float startY;

	private Paint paint;

	private Path path;

	private int stepX = 5;

	private int stepY = 5;

	private float steps = 60;

	private int pointCount = 1;

	private CurvePoint[] basePoints;

	private boolean debug = false;

	private float deltaX, deltaY;

	private float shiftX;

	private float shiftY;

	/**
	 * 
	 * @param points
	 *            feature points
	 * 
	 */
	public CurveDrawer(CurvePoint[] points) {
		// The array must hold at least one point; its first and last entries set the span used for
		// drift and wrap.
		this.basePoints = points;
		pointCount = basePoints.length;
		paint = new Paint();
		startX = basePoints[0].x;
		startY = basePoints[0].y;
		endX = basePoints[pointCount - 1].x;
		endY = basePoints[pointCount - 1].y;

		this.points = new CurvePoint[pointCount];

		paint.setPathEffect(new CornerPathEffect(100));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.WHITE);
		paint.setAlpha(100);
		paint.setAntiAlias(true);

		shiftX = 0;
		shiftY = 0;

		deltaX = (endX - startX) / steps;
		deltaY = (startY - endY) / steps;

		path = new Path();
	}

	private void drawCurve(Canvas canvas) {
		path.reset();
		for (int i = 0; i < pointCount; i++) {
			// Color is set before alpha because setting a Paint color also replaces its alpha.
			paint.setColor(color);
			paint.setAlpha(alpha);
			CurvePoint p = points[i];

			// The first point starts the path, middle points add straight segments, and the last
			// is a quad whose control point is the previous point; the 100 px corner effect rounds
			// the joins.
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else if (i < pointCount - 1) {
				path.lineTo(p.x, p.y);
			} else {
				path.quadTo(points[i - 1].x, points[i - 1].y, p.x, p.y);
			}

			if (debug) {
				Paint tp = new Paint();
				tp.setStyle(Paint.Style.STROKE);
				tp.setColor(color);
				tp.setTextSize(20);

				canvas.drawCircle(p.x, p.y, 10, tp);

				canvas.drawText("i:" + i + "x:" + points[i].x + " Y:"
						+ points[i].y, points[i].x, points[i].y, tp);
			}
		}
		// draw several shifted copies of the path, then undo the shift
		int tX = 0, tY = 0;
		// With 5 copies at 5 px steps, copies land at offsets 0, 5, 10, 15 and 20, then the canvas
		// moves back by 20 on each axis.
		for (int i = 0; i < copies; i++) {
			if (i > 0) {
				canvas.translate(stepX, stepY);
				tX += stepX;
				tY += stepY;
			}
			 
			canvas.drawPath(path, paint);
		}
		canvas.translate(-tX, -tY);
	}

	public void update() {
		// Recomputed every frame so setSteps takes effect: with 60 steps and a 600 by 100 px span,
		// points move 10 px in x and about 1.67 px toward endY per frame.
		deltaX = (endX - startX) / steps;
		deltaY = (startY - endY) / steps;

		// Once the drift passes the vertical span, the shift jumps back one full span and offsetY
		// restarts from zero.
		if (offsetY - (startY - endY) > 0) {

			shiftX += (endX - startX);
			shiftY -= (startY - endY);
			offsetY = 0;
		}

		for (int i = 0; i < pointCount; i++) {
			CurvePoint p = new CurvePoint(0, 0);
			p.x = basePoints[i].x - shiftX;
			p.y = basePoints[i].y - shiftY;
			points[i] = p;
		}

		shiftX -= deltaX;
		shiftY += deltaY;

		offsetX += deltaX;
		offsetY += deltaY;

	}

	public void setColor(int color) {
		this.color = color;
		paint.setColor(color);
	}

	public void draw(Canvas canvas) {
		update();
		drawCurve(canvas);

		// Shifted back by one span, this pass covers the area the first pass has drifted away
		// from.
		canvas.translate(startX - endX, startY - endY);
		drawCurve(canvas);
		canvas.translate(-(startX - endX), -(startY - endY));
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
		this.paint.setAlpha(alpha);
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}
}
