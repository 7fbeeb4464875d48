/*
 * A LinearLayout holding two copies of one inflated container, each with an ImageView, front first
 * and back second. setImageData stores a list of bitmaps and puts the first one, optionally with a
 * faded reflection below it, on the front image. getImageAt wraps indices modulo the list size and
 * returns null for a null or empty list. setRotateInfo only records two flags.
 */
package com.garreno.ntc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 多个图片翻转View
 */
public class MutilImageRotateView extends LinearLayout {
	private ImageView frontImage;
	private ImageView backImage;
	private View frontView;
	private View backView;
	private LayoutInflater inflater;
	private boolean visibleFlag = false;
	private List images;
	private int index = 0;
	private boolean mirrored = false;
	private Context context;
	private boolean rotateEnabled = false;
	private boolean rotateReversed = false;

	public MutilImageRotateView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public MutilImageRotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private Bitmap getImageAt(int i) {
		if (images != null) {
			int size = images.size();
			if (size != 0) {
				// Wraps the index: with three images, i = 4 gives position 1. A mirrored image is
				// rebuilt on every call.
				int pos = i % size;
				return mirrored ? reflect((Bitmap) images.get(pos))
						: (Bitmap) images.get(pos);
			}
		}
		return null;
	}

	/**
	 * Builds a taller bitmap: the original on top, a gap strip drawn with a default Paint, then
	 * the lower half flipped vertically. For a 100x80 image the reflection is 100x40 and the
	 * result 100x124.
	 */
	private Bitmap reflect(Bitmap image) {
		final int reflectionGap = 4;
		int width = image.getWidth();
		int height = image.getHeight();

		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);

		Bitmap reflectionImage = Bitmap.createBitmap(image, 0, height / 2,
				width, height / 2, matrix, false);

		Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
				(height + height / 2 + reflectionGap), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(image, 0, 0, null);

		Paint defaultPaint = new Paint();
		canvas.drawRect(0, height, width, height + reflectionGap, defaultPaint);

		canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

		// The gradient runs from the bottom of the original to the bottom of the result, so under
		// DST_IN it scales the alpha of the gap and reflection, fading them toward the bottom.
		Paint paint = new Paint();
		LinearGradient shader = new LinearGradient(0, image.getHeight(), 0,
				bitmapWithReflection.getHeight(), 0x70ffffff, 0x00ffffff,
				Shader.TileMode.MIRROR);
		paint.setShader(shader);
		// Set the Transfer mode to be porter duff and destination in
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// Draw a rectangle using the paint with our linear gradient
		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight(),
				paint);

		return bitmapWithReflection;
	}

	private void initViews() {
		this.inflater = LayoutInflater.from(getContext());
		// Inflated with attachToRoot false, so the container only gets layout params generated
		// from this view, then is added with FILL_PARENT in both directions.
		this.frontView = inflater.inflate(R.layout.reflect_container_2, this,
				false);
		LinearLayout.LayoutParams lp = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		this.addView(frontView, lp);
		this.frontImage = (ImageView) this.frontView
				.findViewById(R.id.reflect_image);

		this.backView = inflater.inflate(R.layout.reflect_container_2, this,
				false);
		this.backImage = (ImageView) this.backView
				.findViewById(R.id.reflect_image);
		lp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		this.addView(backView, lp);
		this.backView.setVisibility(View.VISIBLE);
	}

	public void setImageData(List images, boolean mirrored) {
		this.mirrored = mirrored;
		this.images = images;
		Bitmap bitmap = getImageAt(0);
		// A null first image, from a null or empty list, leaves the front image as it was.
		if (bitmap != null)
			this.frontImage.setImageBitmap(bitmap);
	}

	public void setRotateInfo(boolean rotateEnabled, boolean rotateReversed) {
		this.rotateEnabled = rotateEnabled;
		this.rotateReversed = rotateReversed;
	}

}
