/*
 * Shows an image from one of several sources: a remote URL, a local file, a resource id, or a
 * default bitmap or drawable, loaded through the shared KOKApplication.imageStorage, with the
 * current result held in a BitmapEntry. Loading happens only while the view is displayed, meaning
 * attached, visible and with every ancestor visible; the attach, detach and visibility callbacks
 * call loadImage or cancelLoad to keep to that. The setImageInfo methods record a source and call
 * applyLoadState, which keeps or drops the cache before loading or cancelling. Results come back
 * through setBitmapCache, while setImageBitmap and setImageURI throw.
 */
package com.garreno.ntc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.garreno.ntc.R;
import com.garreno.ntc.kok.KOKApplication;

import java.lang.ref.WeakReference;

import unnamed.BitmapEntry;
import unnamed.ChainedRunnable;
import unnamed.ClearImageRunnable;
import unnamed.LoadImageRunnable;
import unnamed.ReloadImageRunnable;

/**
 * 可复用的图片控件
 */
public class RecyclableImageView extends ImageView {
	/**
	 * Wait before a deferred load when showDelay is set.
	 */
	private final static int DEFAULT_RESETTING_DELAY = 500;// 延时加载图片的延时
	/**
	 * Wait before ClearImageRunnable runs when delayRecycle is set.
	 */
	private final static int DEFAULT_RECYCLING_DELAY = 300;// 回收图片的延时
	
	/** 默认图片 */
	private int defaultResId = 0;// 默认图片id
	private Drawable defaultDrawable;// 默认Drawable
	private Bitmap defaultBitmap;// 默认bitmap
	private String imageUrl;// 原始图片的地址
	private String localFilePath;// 本地图片地址
	
	/** 图片加载, 缓存 和 延时 */
	private boolean animateOnLoad = false; // 是否使用渐显动画
	/**
	 * Set when setBitmapCache accepts an entry whose isSampled() is true; loadImage plays the fade
	 * once and clears it.
	 */
	private boolean pendingAnimation = false; // 是否将要显示动画
	private BitmapEntry bitmapCache;// 图片缓存
	private String cacheKeyPrefix;// 缓存key前缀
	private boolean showDelay = false;// 延迟显示图片
	private boolean delayRecycle = false;
	/**
	 * Set on detach and cleared on attach; isDisplayed returns false while it is set.
	 */
	private boolean detached = false;// 是否已从窗口移除
	
	/** 运行的线程 */
	private Handler handler = new Handler();
	private Runnable delayedLoadTask;// 延时加载图片的线程任务
	private Runnable delayedRecycleTask;// 延时回收内存的线程任务
	private Runnable delayedRunTask;// 延时执行的线程任务
	private Runnable imageAsyncTask;// 异步加载图片的线程任务
	
	/** 从请求图片时传入的参数 */
	private Bundle requestExtras;
	private WeakReference animationRef;// 弱引用的渐显动画

	public RecyclableImageView(Context context) {
		super(context);
	}

	public RecyclableImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attribute 0 gives the default resource id and, before the application has started, a
		// drawable shown at once if the view is visible; 1 is the key prefix, 2 showDelay, and 4
		// animateOnLoad, which defaults to true.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecyclableImageView, defStyle, 0);
		int defaultRid = a.getResourceId(0, -1);
		if ((defaultRid > 0)) {
			this.defaultResId = defaultRid;
		}
		if ((!KOKApplication.started) && (getVisibility() == View.VISIBLE)) {
			Drawable drawable = a.getDrawable(0);
			if (drawable != null) {
				super.setImageDrawable(drawable);
			}// end if
		}// end if
		this.cacheKeyPrefix = a.getString(1);
		this.showDelay = a.getBoolean(2, false);
		this.delayRecycle = false;
		this.animateOnLoad = a.getBoolean(4, true);// 默认使用渐显缓存加载
		a.recycle();
	}

	/**
	 * Sets only the key prefix, so animateOnLoad stays false for views built this way.
	 */
	public RecyclableImageView(Context c, String keyPrefix) {
		super(c);
		this.cacheKeyPrefix = keyPrefix;
	}

	public static String getImageUrl(RecyclableImageView view) {
		return view.imageUrl;
	}

	public static Bundle getRequestExtras(RecyclableImageView view) {
		return view.requestExtras;
	}

	public static BitmapEntry getBitmapCache(RecyclableImageView view) {
		return view.bitmapCache;
	}

	/**
	 * 根据加载状态处理图片缓存
	 * @param cacheState
	 */
	private void applyLoadState(int cacheState) {
		// States 0 and 1 share one branch, dropping the cache through setBitmapCache(null), which
		// itself reloads or cancels; state 2 drops an entry whose isSampled() is true and
		// otherwise loads or cancels by visibility.
		switch (cacheState) {
		case 0: // 默认图片加载状态
			// 丢弃当前图片缓存, 不再显示在ImageView内, 等待GC回收
		case 1: // 本地图片加载状态
			// 丢弃当前图片缓存, 不再显示在ImageView内, 等待GC回收
			setBitmapCache(null);
			break;
		case 2: // 远程网络图片加载状态
			if ((bitmapCache != null) && (bitmapCache.isSampled())) {
				// 丢弃采样缓存
				setBitmapCache(null);
			} else {
				if (isDisplayed()) {
					// 加载图片
					loadImage();
				} else {
					// 取消请求
					cancelLoad();
				}// end if
			}
			break;
		default:
			break;
		}// switch end
	}

	/**
	 * 判断该View是否将被显示
	 * @return
	 */
	private boolean isDisplayed() {
		if (detached || (getVisibility() != VISIBLE)) {// 未被加载到主界面 或者 不可见
			return false;
		}// end if
		ViewParent parent = this.getParent();
		// One ancestor that is not VISIBLE, such as a GONE container, is enough to return false.
		while ((parent != null) && (parent instanceof View)) {// 判断父类View是否可见
			if (((View) parent).getVisibility() != VISIBLE) {
				return false;
			}
			parent = parent.getParent();
		}// end while
		// 该View可视, 即将显示
		return true;
	}

	/**
	 * 延时执行runnable对象
	 * @param paramRunnable
	 * @param delay
	 */
	public void runDelayed(Runnable paramRunnable, int delay) {
		// Only one delayed task is pending at a time; a newer call removes the earlier one first.
		if (delayedRunTask != null) {
			handler.removeCallbacks(delayedRunTask);
		}
		delayedRunTask = new ChainedRunnable(this, paramRunnable);
		handler.postDelayed(delayedRunTask, delay);
	}

	/**
	 * 是否已经被缓存
	 * @return
	 */
	public boolean isCached() {
		if ((bitmapCache != null) && (bitmapCache.isSampled()) && (bitmapCache.getKey().contains(imageUrl))) {
			return true;
		}
		return false;
	}

	/**
	 * 获取渐显动画
	 * @return
	 */
	public Animation getLoadAnimation() {
		Animation anim = null;
		// The animation is reloaded from resources whenever the weak reference has been cleared.
		if ((animationRef == null) || (animationRef.get() == null)) {
			anim = AnimationUtils.loadAnimation(getContext(), R.anim.picture_loader);
			animationRef = new WeakReference(anim);
		} else {
			anim = (Animation) animationRef.get();
		}
		return anim;
	}

	/**
	 * 获取缓存key
	 * @return
	 */
	public String getCacheKey() {
		// Built from this view's own toString(), so each instance registers its own usage key on a
		// shared entry.
		if (TextUtils.isEmpty(cacheKeyPrefix)) {
			return this.toString();
		}
		return new StringBuilder().append(cacheKeyPrefix).append(this.toString()).toString();
	}

	public Runnable getImageAsyncTask() {
		return imageAsyncTask;
	}

	/**
	 * 加载并显示图片
	 */
	protected void loadImage() {
		// Pending clear and load tasks are removed first, so a queued clear cannot wipe the image
		// about to be shown and no second load fires.
		if (this.delayedRecycleTask != null) {
			this.handler.removeCallbacks(this.delayedRecycleTask);
			this.delayedRecycleTask = null;
		}// end if
		if (this.delayedLoadTask != null) {
			this.handler.removeCallbacks(this.delayedLoadTask);
			this.delayedLoadTask = null;
		}// end if

		if ((this.bitmapCache != null) && (this.bitmapCache.getBitmap() != null) && (!this.bitmapCache.getBitmap().isRecycled())) {
			// 记录Key
			this.bitmapCache.addUsedKey(getCacheKey());
			// 显示
			super.setImageBitmap(this.bitmapCache.getBitmap());
			// 是否执行动画
			if ((this.bitmapCache.isSampled()) && (this.pendingAnimation) && (this.animateOnLoad)) {
				// 渐显
				startAnimation(getLoadAnimation());
				// 记录
				this.pendingAnimation = false;
			}// end if
			// 获取最新图片
			if (KOKApplication.imageStorage != null) {
				if (!TextUtils.isEmpty(this.imageUrl)) {// 图片地址有效
					// 缓存无效, 则尝试获得原始图片
					if (!(bitmapCache.isSampled() && bitmapCache.getKey().contains(this.imageUrl))) {// 仅在加载非原图, 才进行下一步处理
						if (!KOKApplication.imageStorage.loadFromCache(this.imageUrl, this, this.requestExtras)) {// 尝试载入原始图
							if (this.showDelay) {
								this.delayedLoadTask = new LoadImageRunnable(this);
								this.handler.postDelayed(this.delayedLoadTask, DEFAULT_RESETTING_DELAY);
							} else if ((!TextUtils.isEmpty(imageUrl)) && KOKApplication.imageStorage != null) {
								KOKApplication.imageStorage.requestImage(this.imageUrl, this, this.requestExtras);
							}// 尝试载入原始图
						}// end if
					}// end if
				}
			}
		} else {
			// With no usable bitmap, a cache hit for the URL ends the method; otherwise a
			// placeholder is chosen in the order local file, resource id, default drawable,
			// default bitmap, and then the URL is requested.
			if ((!TextUtils.isEmpty(imageUrl)) && (KOKApplication.imageStorage != null) && (KOKApplication.imageStorage.loadFromCache(imageUrl, this, requestExtras))) {
				// 通知已经获取缓存图片, 直接返回
				return;
			}// end if
			if ((!TextUtils.isEmpty(localFilePath)) && (KOKApplication.imageStorage != null)) {
				// 本地文件图片
				KOKApplication.imageStorage.loadLocalFile(this.localFilePath, this, this.requestExtras);
			} else if ((this.defaultResId > 0) && (KOKApplication.imageStorage != null)) {// 获取默认图片缓存id
				KOKApplication.imageStorage.loadResource(getContext().getResources(), this.defaultResId, this, this.requestExtras);
			} else if (this.defaultDrawable != null) {// 默认图片图
				setImageDrawable(this.defaultDrawable);
			} else if ((this.defaultBitmap != null) && (!this.defaultBitmap.isRecycled())) {// 默认图片
				super.setImageBitmap(this.defaultBitmap);
			}// end if
			if (delayedLoadTask != null) {
				handler.removeCallbacks(delayedLoadTask);
				delayedLoadTask = null;
			}
			if (showDelay) {
				delayedLoadTask = new ReloadImageRunnable(this);
				handler.postDelayed(delayedLoadTask, DEFAULT_RESETTING_DELAY);
			} else if ((!TextUtils.isEmpty(imageUrl)) && (KOKApplication.imageStorage != null)) {
				KOKApplication.imageStorage.requestImage(imageUrl, this, requestExtras);
			}
		}// end if
	}

	public void cancelLoad() {
		if (this.delayedLoadTask != null) {
			this.handler.removeCallbacks(this.delayedLoadTask);
			this.delayedLoadTask = null;
		}// end if
		if (this.delayedRecycleTask != null) {
			this.handler.removeCallbacks(this.delayedRecycleTask);
			this.delayedRecycleTask = null;
		}// end if
		if (KOKApplication.imageStorage != null) {
			KOKApplication.imageStorage.cancelRequest(this);
		}// end if
		// Clearing always follows cancellation, at once unless delayRecycle is set; loadImage
		// removes a pending clear if the view shows again in time.
		this.delayedRecycleTask = new ClearImageRunnable(this);
		if (this.delayRecycle) {
			this.handler.postDelayed(this.delayedRecycleTask, DEFAULT_RECYCLING_DELAY);
		} else {
			this.delayedRecycleTask.run();
		}// end if
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.detached = false;
		if (isDisplayed()) {
			loadImage();
		}// end if
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.detached = true;
		cancelLoad();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Value 0 is View.VISIBLE; the callback also fires for ancestors, so isDisplayed checks
		// the whole chain before loading.
		if (visibility == 0) {
			if (isDisplayed()) {
				loadImage();
			}
		} else {
			cancelLoad();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		switch (visibility) {
		case VISIBLE:// 可见
			if (isDisplayed()) {
				loadImage();
			}// end if
			break;
		case INVISIBLE:// 不可见
		case GONE:
			cancelLoad();
			break;
		}// end if
	}

	/**
	 * 设置图片缓存
	 * @param entry
	 */
	public void setBitmapCache(BitmapEntry entry) {
		// A sampled entry whose key does not contain the current imageUrl, such as one arriving
		// after the URL changed, is refused: it drops this view's key and is recycled unless
		// persisted.
		if ((entry != null) && (entry.isSampled())) {
			String key = entry.getKey();
			if ((TextUtils.isEmpty(this.imageUrl)) || (!key.contains(this.imageUrl))) {
				entry.removeUsedKey(getCacheKey());
				if (!entry.isPersisted()) {// 非状态存储
					entry.recycle();
				}
				return;
			}
			this.pendingAnimation = true;
		}
		// The new entry is applied before the old one is released, so the old bitmap is recycled
		// only after the view has switched away; setting the same entry again releases nothing.
		BitmapEntry old = this.bitmapCache;
		this.bitmapCache = entry;
		if (isDisplayed()) {
			loadImage();
		} else {
			cancelLoad();
		}
		if ((old != this.bitmapCache) && (old != null)) {
			// 解除旧图的缓存KEY
			old.removeUsedKey(getCacheKey());
			if (!old.isPersisted()) {
				old.recycle();
			}
		}
	}

	/**
	 * 设置默认图
	 * @param paramBitmap
	 */
	public void setDefaultBitmap(Bitmap paramBitmap) {
		// Clears every other source so loadImage falls back to this bitmap, though a default
		// drawable set earlier still wins because it is checked first; applyLoadState(0) then
		// empties the cache and loads again.
		this.defaultBitmap = paramBitmap;
		this.defaultResId = 0;
		this.imageUrl = "";
		this.localFilePath = "";
		if (KOKApplication.imageStorage != null) {
			KOKApplication.imageStorage.cancelRequest(this);
		}// end if
		if (this.isDisplayed()) {
			this.loadImage();
		}// end if
		this.applyLoadState(0);
	}

	/**
	 * Changes only the default and reloads, leaving the URL, path and resource untouched.
	 */
	public void setDefaultBitmapNotClearInfo(Bitmap defaultBitmap) {
		this.defaultBitmap = defaultBitmap;
		if (isDisplayed()) {
			loadImage();
		}
	}

	/**
	 * 设置默认图
	 * @param paramDrawable
	 */
	public void setDefaultDrawable(Drawable paramDrawable) {
		this.defaultDrawable = paramDrawable;
		this.defaultResId = 0;
		this.imageUrl = "";
		this.localFilePath = "";
		if (KOKApplication.imageStorage != null) {
			KOKApplication.imageStorage.cancelRequest(this);
		}// end if
		if (this.isDisplayed()) {
			this.loadImage();
		}// end if
		this.applyLoadState(0);
	}

	public void setDefaultDrawableNotClearInfo(Drawable defaultDrawable) {
		this.defaultDrawable = defaultDrawable;
		if (isDisplayed()) {
			loadImage();
		}
	}

	/**
	 * 设置异步任务
	 * @param asyncTask
	 */
	public void setImageAsynTask(Runnable asyncTask) {
		this.imageAsyncTask = asyncTask;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		throw new RuntimeException("setImageBitmap(), 此接口被屏蔽, 不允许调用");
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

	/**
	 * Clears URL and path and drops the cache, so loadImage goes through
	 * imageStorage.loadResource.
	 */
	public void setImageInfo(int imageResId, Bundle requestExtras) {
		this.imageUrl = "";
		this.localFilePath = "";
		this.defaultResId = imageResId;
		this.requestExtras = requestExtras;
		if (KOKApplication.imageStorage != null) {
			KOKApplication.imageStorage.cancelRequest(this);
		}// end if
		this.applyLoadState(1);
	}

	/**
	 * 设置图片获取的必须参数
	 * @param defaultBitmap
	 * @param defaultResId
	 * @param localFilePath
	 * @param imageUrl
	 * @param requestExtras
	 */
	public void setImageInfo(Bitmap defaultBitmap, int defaultResId, String localFilePath, String imageUrl, Bundle requestExtras) {
		this.defaultBitmap = defaultBitmap;// 默认图片(依优先级)
		this.defaultResId = defaultResId;// 默认图片
		this.localFilePath = localFilePath;// 本地文件图片地址
		this.imageUrl = imageUrl;// 图片地址
		this.requestExtras = requestExtras;// 请求参数
		// Checks by substring match on the key whether the current entry already belongs to the
		// new source, trying URL, then local path, then the resource id as text, e.g. id 42
		// matches any key containing "42"; a match only reloads.
		boolean urlMatched = (!TextUtils.isEmpty(this.imageUrl)) && (this.bitmapCache != null) && (this.bitmapCache.getKey() != null)
				&& (this.bitmapCache.getKey().contains(this.imageUrl));
		if ((!urlMatched) && (!TextUtils.isEmpty(localFilePath)) && (this.bitmapCache != null)) {
			urlMatched = (this.bitmapCache.getKey() != null) && (this.bitmapCache.getKey().contains(this.localFilePath));
		}
		if ((!urlMatched) && (this.defaultResId > 0) && (this.bitmapCache != null)) {
			urlMatched = (this.bitmapCache.getKey() != null) && (this.bitmapCache.getKey().contains(String.valueOf(this.defaultResId)));
		}
		if (urlMatched) {
			if (isDisplayed()) {
				loadImage();
			}// end if
		} else {// 缓存已经释放, 请求最新数据
			applyLoadState(0);// 默认图片加载
		}
	}

	public void setImageInfo(String imageUrl, Bundle requestExtras) {
		this.imageUrl = imageUrl;
		this.requestExtras = requestExtras;
		if (KOKApplication.imageStorage != null) {
			KOKApplication.imageStorage.cancelRequest(this);
		}// end if
		// A sampled entry is dropped so the new URL is fetched; other entries stay shown while
		// loadImage requests the URL.
		this.applyLoadState(2);
	}

	/**
	 * 根据本地地址加载新的图片
	 * @param localFilePath
	 * @param requestExtras
	 */
	public void setImageInfoByLocalFile(String localFilePath, Bundle requestExtras) {
		this.imageUrl = "";
		this.localFilePath = localFilePath;
		this.requestExtras = requestExtras;
		if (KOKApplication.imageStorage != null) {
			KOKApplication.imageStorage.cancelRequest(this);
		}// end if
		this.applyLoadState(1);
	}

	@Override
	public void setImageResource(int resId) {
		// Routes resources through setImageInfo so they load like any other source.
		setImageInfo(resId, null);
	}

	@Override
	public void setImageURI(Uri uri) {
		throw new RuntimeException("setImageURI(), 此接口被屏蔽, 不允许调用");
	}

	public void setImageUrlNotClearInfo(String url) {
		this.imageUrl = url;
		if (isDisplayed()) {
			loadImage();
		}// end if
	}

	/**
	 * 设置是否延时加载图片
	 * @param showDelay
	 */
	public void setShowDelay(boolean showDelay) {
		// Affects later loadImage calls only; a task already posted is left as it is.
		this.showDelay = showDelay;
	}

}// class end
