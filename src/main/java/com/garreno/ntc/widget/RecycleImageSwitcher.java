/*
 * Cycles through a list of images by stacking two full-size image views and sliding one out while
 * the other slides in. startSwitching loads the first two list entries into the views and
 * schedules a Timer task every five seconds. runSwitchAnimation picks one of four direction pairs
 * at random and plays it, but only when both views report their images cached. The static
 * accessors pass the handler, index, list, views and lock object to the helper task, handler and
 * animation listener, each built with this switcher, since those helpers can reach its private
 * state only through them. stopTimer must run before the view goes away, and onDetachedFromWindow
 * calls it.
 */
package com.garreno.ntc.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garreno.ntc.parser.ImageData;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ImageSwitchAnimationListener;
import unnamed.SwitchImageHandler;
import unnamed.SwitchImageTask;

/**
 * Shows a list of images in two stacked views and slides from one to the next on a timer.
 */
public class RecycleImageSwitcher extends FrameLayout{
    /**
     * Added last, so FrameLayout draws it above nextImage. startSwitching gives it a non-null tag,
     * and runSwitchAnimation reads that tag to decide which view slides out.
     */
    private RecyclableImageView currentImage;
    private RecyclableImageView nextImage;
    /**
     * Length in ms of every slide animation, and also the cap passed to restrictDuration.
     */
    private final int animationDuration = 1000;
    private Handler handler;
    /**
     * Period in ms between timer ticks; the first tick also waits the caller's delay on top of it.
     */
    private final int switchInterval = 5000;
    private Timer timer;
    private TimerTask switchTask;
    private final int switchMessage = 1001;
    /**
     * Set as currentImage's tag in startSwitching so that the tag is non-null, and exposed through
     * getLock.
     */
    private Object lock = new Object();
    /**
     * Holds four two-element arrays: index 0 is the animation for the outgoing view and index 1
     * the one for the incoming view.
     */
    private List<Animation[]> animationPairs;
    private List<ImageData> imageList = null;
    /**
     * Stays -1 until startSwitching runs; afterwards it is the list position of the image loaded
     * into nextImage.
     */
    private int currentIndex = -1;
    
    public RecycleImageSwitcher(Context context) {
        super(context);
        init();
    }

    public RecycleImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecycleImageSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Each static accessor takes the switcher as a parameter, which lets the helper classes built
     * with this switcher read or set its private fields.
     */
    public static Handler getSwitchHandler(RecycleImageSwitcher switcher) {
        return switcher.handler;
    }

    public static void setCurrentIndex(RecycleImageSwitcher switcher, int currentIndex) {
        switcher.currentIndex = currentIndex;
    }

    /**
     * Lets a caller outside the class trigger one transition; it still does nothing unless both
     * views are cached.
     */
    public static void startSwitchAnimation(RecycleImageSwitcher switcher) {
        switcher.runSwitchAnimation();
    }

    public static List<ImageData> getImageList(RecycleImageSwitcher switcher) {
        return switcher.imageList;
    }

    public static int getCurrentIndex(RecycleImageSwitcher switcher) {
        return switcher.currentIndex;
    }

    public static RecyclableImageView getCurrentImage(RecycleImageSwitcher switcher) {
        return switcher.currentImage;
    }

    public static RecyclableImageView getNextImage(RecycleImageSwitcher switcher) {
        return switcher.nextImage;
    }

    public static Object getLock(RecycleImageSwitcher switcher) {
        return switcher.lock;
    }

    /**
     * init constructor data
     */
    private void init() {
        /**
         * init image views
         */
        initImageViews();
        /**
         * init image animations
         */
        initAnimations();
        /**
         * init handler
         */
        initHandler();
    }

    /**
     * Adds the two full-size image views, the current one on top of the next one.
     */
    private void initImageViews() {
        // Both views share one params object that is FILL_PARENT in both directions, so they
        // overlap exactly and CENTER_CROP fills the whole area.
        FrameLayout.LayoutParams pz = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        nextImage = new RecyclableImageView(getContext());
        nextImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(nextImage, pz);

        // Added after nextImage, so it is the upper child and covers nextImage until an animation
        // moves it.
        currentImage = new RecyclableImageView(getContext());
        currentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(currentImage, pz);
    }
    
    /**
     * Builds the slide-out / slide-in animation pairs for the four directions.
     */
    private void initAnimations() {
        // TranslateAnimation takes from-X, to-X, from-Y and to-Y values relative to the view's own
        // size, so 1f means one full width or height.
        animationPairs = new ArrayList<Animation[]>();
        Animation[] as1 = new Animation[2];
        // Pair one slides right: the outgoing view moves from x 0 to x +1 width while the incoming
        // one arrives from -1 width.
        Animation a1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        a1.setDuration(animationDuration);
        // setFillAfter keeps the final offset after the animation ends, so the outgoing view stays
        // off-screen instead of snapping back over the incoming one.
        a1.setFillAfter(true);
        a1.restrictDuration(animationDuration);
        as1[0] = a1;
        Animation a2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        a2.setDuration(animationDuration);
        a2.setFillAfter(true);
        a2.restrictDuration(animationDuration);
        as1[1] = a2;
        animationPairs.add(as1);

        Animation[] as2 = new Animation[2];
        // Pair two mirrors pair one: the outgoing view goes to -1 width and the incoming one comes
        // from +1 width, a leftward slide.
        Animation a3 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        a3.setDuration(animationDuration);
        a3.setFillAfter(true);
        a3.restrictDuration(animationDuration);
        as2[0] = a3;
        Animation a4 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        a4.setDuration(animationDuration);
        a4.setFillAfter(true);
        a4.restrictDuration(animationDuration);
        as2[1] = a4;
        animationPairs.add(as2);

        Animation[] as3 = new Animation[2];
        // Pair three slides down: the outgoing view moves from y 0 to +1 height and the incoming
        // one drops in from -1 height.
        Animation a5 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        a5.setDuration(animationDuration);
        a5.setFillAfter(true);
        a5.restrictDuration(animationDuration);
        as3[0] = a5;
        Animation a6 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        a6.setDuration(animationDuration);
        a6.setFillAfter(true);
        a6.restrictDuration(animationDuration);
        as3[1] = a6;
        animationPairs.add(as3);

        Animation[] as4 = new Animation[2];
        // Pair four slides up: the outgoing view goes to -1 height and the incoming one rises from
        // +1 height.
        Animation a7 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        a7.setDuration(animationDuration);
        a7.setFillAfter(true);
        a7.restrictDuration(animationDuration);
        as4[0] = a7;
        Animation a8 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        a8.setDuration(animationDuration);
        a8.setFillAfter(true);
        a8.restrictDuration(animationDuration);
        as4[1] = a8;
        animationPairs.add(as4);
    }

    private void initHandler() {
        // The handler receives this switcher and reaches its state through the static accessors
        // above.
        handler = new SwitchImageHandler(this);
    }

    /**
     * Plays a randomly chosen animation pair once both image views are ready.
     */
    private void runSwitchAnimation() {
        // If either view has not cached its image yet, the whole call is skipped and no switch
        // happens on this tick.
        if (currentImage.isCached() && nextImage.isCached()) {
            int pairCount = animationPairs.size();
            // A fresh Random on each call picks one of the pairCount pairs with equal chance; for
            // example, nextInt(4) returning 2 chooses the downward slide.
            Random random = new Random();
            Animation[] as = animationPairs.get(random.nextInt(pairCount));
            Animation a = as[0];
            // Only the outgoing animation gets the listener, so its end is the one completion
            // signal for each switch.
            a.setAnimationListener(new ImageSwitchAnimationListener(this));
            // The tagged view is treated as the visible one: it gets the outgoing animation and
            // the other view gets the incoming one. With no tag the roles are swapped.
            if (currentImage.getTag() != null){
                currentImage.startAnimation(a);
                nextImage.startAnimation(as[1]);
            } else {
                nextImage.startAnimation(a);
                currentImage.startAnimation(as[1]);
            }
        }
    }
   
    /**
     * Cancels the switch timer and its task.
     */
    public void stopTimer() {
        // Timer.cancel discards the timer thread and its scheduled tasks. A cancelled Timer cannot
        // be reused, so startSwitching builds a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (switchTask != null) {
            switchTask.cancel();
            switchTask = null;
        }
    }

    /**
     * Call setImageList first, or the placeholder branch runs. Calling this again is allowed
     * because the old timer is stopped first.
     */
    public void startSwitching(int delay) {
        stopTimer();
        if (imageList != null && imageList.size() > 0) {
            currentIndex = 0;
            // Index 0 goes to the upper view, with the common_songcover drawable passed alongside
            // the url.
            currentImage.setImageInfo(null, R.drawable.common_songcover, null, imageList.get(currentIndex).url, null);
            currentImage.setTag(lock);
            // Advancing modulo the size wraps for short lists: with one image, (0+1)%1 is 0, so
            // both views load the same entry.
            currentIndex = (currentIndex + 1) % imageList.size();
            nextImage.setImageInfo(null, R.drawable.common_songcover, null, imageList.get(currentIndex).url, null);
            timer = new Timer();
            switchTask = new SwitchImageTask(this);
            // The first tick comes at delay + 5000 ms and later ticks every 5000 ms; for delay
            // 2000 they come at 7000, 12000 and 17000 ms. The TimerTask runs on the Timer's own
            // thread, not the UI thread.
            timer.schedule(switchTask, delay + switchInterval, switchInterval);
        } else {
            // A null or empty list starts no timer and shows the placeholder drawable in both
            // views, with no url.
            currentImage.setImageInfo(null, R.drawable.common_songcover, null, null, null);
            nextImage.setImageInfo(null, R.drawable.common_songcover, null, null, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer when the view leaves the window, so no more ticks arrive for a detached
        // view.
        stopTimer();
    }

    public void setImageList(List<ImageData> imageList) {
        // Only stores the reference; nothing is loaded until startSwitching is called.
        this.imageList = imageList;
    }
}
