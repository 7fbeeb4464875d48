/*
 * A TextView that shows one lyric line and paints its sung part over the plain text, clipped to
 * progressWidth. setLrc stores the LyricNode, measures per-character widths, merges them into
 * per-word widths when the line has more characters than offsets, and prepends the node's tag as
 * an extra timed segment when one exists. setProgress turns a playback time into a width through
 * computeProgressWidth, using lyric.end as the line's start and lyric.level as its finish, so
 * setLrc must run first.
 */
package com.garreno.ntc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.LyricNode;
import unnamed.LyricProgressListener;

public class LrcTextView extends TextView {

	public LyricNode lyric;
	private static String TAG = "LrcTextView";
	private static int highlightColor = 0xffff0000;
	float[] charWidths = null;
	private int elapsed = 0;
	private LyricProgressListener listener;
	private float progressWidth = 0;
	boolean rebuilt = false;
	private long startTime = 0;

	public LrcTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void clearText() {
		setText("");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		Paint paint = getPaint();
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
		setShadowLayer(2,1,1, Color.parseColor("#aa000000"));
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		// Text is drawn from x 0 in white, then the canvas is clipped to progressWidth and the
		// same text is drawn stroked and then filled in blue, so only the sung prefix shows the
		// second colour.
		canvas.drawText(getText().toString(), 0, getBaseline(), paint);
		canvas.clipRect(new Rect(0, 0, (int) progressWidth, getHeight()+10));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(2);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		canvas.drawText(getText().toString(), 0, getBaseline(), paint);
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(getText().toString(), 0, getBaseline(), paint);
	}

	/**
	 * Subtracts each segment's duration until time runs out, then adds that segment's partial
	 * share: offsets {100,200}, widths {10,20}, level 150 gives 10 plus 20*50/200 = 15. Returns -1
	 * for null or mismatched arrays and -2 once level outlasts every segment; width is an int, so
	 * fractions are truncated.
	 */
	private static float computeProgressWidth(int level, int[] offsets, float[] charWidths) {
		if ((offsets == null) || (charWidths == null) || (charWidths.length != offsets.length)) {
			return -1;
		}
		int i = 0;
		int width = 0;
		while (i < charWidths.length) {
			level -= offsets[i];
			width += charWidths[i];
			if (level < 0) {
				break;
			}
			++i;
		}
		if (i >= charWidths.length) {
			// stop scrolling, all text is shown
			return -2;
		}
		width += (charWidths[i] * level / offsets[i]);
		return width;

	}

	public void setListener(LyricProgressListener listener) {
		this.listener = listener;
	}

	public void setLrc(LyricNode lrc) {
		try {
			if ((lrc != null) && (lrc.offsets != null)) {		
				lyric = lrc;
				// On a lyric already rebuilt, the original offsets are restored from lengths
				// before the widths are matched to them, so the split is not applied twice.
				if ((lyric.lengths != null) && (rebuilt == true)) {
					lyric.offsets = lyric.lengths;
					lyric.lengths = null;
				}
				elapsed = 0;
				progressWidth = 0;
				setText(lyric.text);
				charWidths = new float[getText().length()];
				getPaint().getTextWidths(getText().toString(), charWidths);

				// Character widths are summed per word into one slot per offset, the words filling
				// the last slots: text "abcd" with words {"ab","cd"} and two offsets gives
				// {w(a)+w(b), w(c)+w(d)}.
				if (charWidths.length > lyric.offsets.length) {
					float[] widths = new float[lyric.offsets.length];
					int start = lyric.offsets.length - lyric.words.length;
					for (int i = start, j = 0; i < lyric.offsets.length;) {
						for (int k = 0; ((i - start) < lyric.words.length)
								&& (k < lyric.words[i - start].length())
								&& (j < charWidths.length); ++k, ++j) {
							widths[i] += charWidths[j];
						}
						++i;
					}
					charWidths = widths;
				}

				// The tag is drawn before the text and takes half the first duration: offsets
				// {400,300} become {200,200,300}, the tag's total width becomes the first width,
				// and the old offsets are kept in lengths for the next setLrc.
				if (lyric.tag != null) {
					setText(lyric.tag + lyric.text);
					int index = lyric.parent.level - lyric.end;
					int time = lyric.offsets[0] / 2;
					float[] widths = new float[lyric.tag.length()];
					getPaint().getTextWidths(lyric.tag, widths);
					int[] offsets = new int[lyric.offsets.length + 1];
					offsets[0] = time;
					offsets[1] = lyric.offsets[0] - offsets[0];
					for (int i = 2; i < offsets.length; ++i) {
						offsets[i] = lyric.offsets[i - 1];
					}
					lyric.lengths = lyric.offsets;
					lyric.offsets = offsets;
					float wordWidth = 0;
					for (int i = 0; i < widths.length; ++i) {
						wordWidth += widths[i];
					}
					float[] charsWidth = new float[charWidths.length + 1];
					charsWidth[0] = wordWidth;
					for (int i = 1; i < charsWidth.length; ++i) {
						charsWidth[i] = charWidths[i - 1];
					}

					charWidths = charsWidth;
					for (int i = 0; i < lyric.offsets.length; ++i) {
					}
					rebuilt = true;
				}
				invalidate();
			}
		} catch (Exception exception) {
			// can not parser lyric file
		}

	}

	/**
	 * Sets the clip width without invalidating, so the change appears on the next draw.
	 */
	public void setProgWidth(float progWidth) {
		progressWidth = progWidth;
	}

	public void setProgress(int progress) {
		if ((lyric == null) || (progress < lyric.end)) {
			return;
		}
		// Past lyric.level the full line width is added to the current progressWidth and the
		// listener is told; times before lyric.end were already ignored.
		if (lyric.level < progress) {
			for (int i = 0; i < charWidths.length; ++i) {
				progressWidth += charWidths[i];
			}
			invalidate();
			if (listener != null) {
				listener.onLyricUpdate(lyric, progress);
			}
			return;
		}
		elapsed = progress - lyric.end;
		float width = computeProgressWidth(elapsed, lyric.offsets,
				charWidths);
		// Covers both -1 and -2, leaving the last width on screen.
		if (width < 0) {
			return; // canvas will not be updated, if the line was finished
		} else {
			progressWidth = width;
			invalidate();
		}
	}

}
