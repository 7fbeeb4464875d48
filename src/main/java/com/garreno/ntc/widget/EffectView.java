/*
 * Draws a transparent, always-on-top animation surface with its own render thread. surfaceCreated
 * sets running and starts a thread on run(), which calls drawFrame about every 40 ms until
 * surfaceDestroyed clears the flag and joins the thread. Each frame clears the surface, paints the
 * red and pink WavePainter bars and the yellow CurveDrawer through drawLayers, then the FlagBar,
 * then an fps counter. The constructor builds every layer from the screen size before any surface
 * exists.
 */
package com.garreno.ntc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import unnamed.CommonUtils;
import unnamed.CurveDrawer;
import unnamed.CurvePoint;
import unnamed.DebugLog;
import unnamed.FlagBar;
import unnamed.WavePainter;
import unnamed.WavePoint;

public class EffectView extends SurfaceView implements SurfaceHolder.Callback,
        Runnable {
    private SurfaceHolder holder;
    private Thread thread;
    /**
     * Written by the UI thread in the surface callbacks and read by the render loop; volatile lets
     * the loop see the false set in surfaceDestroyed.
     */
    private volatile boolean running;
    private Context context;
    private Canvas canvas;
    private Paint paint;
    public int width;
    public int height;
    private int fps = 0;
    /**
     * Zero means no frame has been drawn yet, so the first frame adds 0 ms to elapsedMillis.
     */
    public long lastFrameTime = 0;
    public long elapsedMillis = 0;
    public int frameCount = 0;
    private boolean showFps = true;
    private FlagBar flagBar;
    private WavePainter redBar;
    private WavePainter pinkBar;
    private CurveDrawer lyricTrack;

    public EffectView(Context context) {
        super(context);
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        // A transparent format together with setZOrderOnTop puts this surface above the window, so
        // cleared pixels show whatever lies beneath.
        holder.setFormat(PixelFormat.TRANSPARENT);
        setZOrderOnTop(true);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        setFocusable(true);
        width = CommonUtils.getScreenWidth(this.context);
        height = CommonUtils.getScreenHeight(this.context);
        // The bars and curve are laid out against a baseline 100 dp above the screen bottom.
        layoutBars(height - CommonUtils.dpToPx(context, 100.0f));
        flagBar = new FlagBar(width, "/mnt/sdcard/kok/lyric/test.ksc");
        flagBar.setPlayheadX(CommonUtils.dpToPx(this.context, 100.0f));
        flagBar.setTopY(height - CommonUtils.dpToPx(this.context, 200.0f));
        flagBar.setViewHeight(CommonUtils.dpToPx(this.context, 100.0f));
        // loadScore runs only after the width, playhead, top and height have been set on the bar.
        flagBar.loadScore();
        DebugLog.clear();
    }

    /**
     * Builds the curve from six points climbing from (0, bottom) to (width, 0), each a fifth of
     * bottom higher, with x at fifths of width pushed alternately right and left by dp offsets;
     * with bottom 1500 the middle y values are 1200, 900, 600 and 300. Both wave bars start at x
     * -5 and end at width plus GAP, so they run past both screen edges.
     */
    private void layoutBars(int bottom) {
        WavePoint wp1 = null;
        WavePoint wp2 = null;
        CurvePoint cp1 = new CurvePoint(0, bottom);
        CurvePoint cp2 = new CurvePoint((width/5) + 0 + CommonUtils.dpToPx(context, 60.0f),  bottom/5*4);
        CurvePoint cp3 = new CurvePoint((width/5*2) + 0 - CommonUtils.dpToPx(context, 60.0f), bottom/5*3);
        CurvePoint cp4 = new CurvePoint((width/5*3) + 0 + CommonUtils.dpToPx(context, 80.0f), bottom/5*2);
        CurvePoint cp5 = new CurvePoint((width/5*4) + 0 - CommonUtils.dpToPx(context, 81.0f), bottom/5);
        CurvePoint cp6 = new CurvePoint(width, 0);
        lyricTrack = new CurveDrawer(new CurvePoint[] {cp1, cp2, cp3, cp4, cp5, cp6});
        lyricTrack.setColor(Color.YELLOW);
        lyricTrack.setAlpha(100);
        lyricTrack.setSteps(200);
        int GAP = 20;
        int paddingBottom = 20;
        wp1 = new WavePoint(-5, bottom + paddingBottom, width + GAP, 0);
        wp1.setSpeed(300);
        redBar = new WavePainter(-5, bottom + paddingBottom, width + GAP, 0, new WavePoint[] {wp1});
        redBar.setCopyCount(1);
        redBar.setAlpha(130);
        redBar.setStrokeWidth(5.0f);
        redBar.setSpeed(2);
        redBar.setColor("#E64D5C");
        // GAP and paddingBottom are reused, so the pink bar sits 80 px below the baseline and
        // extends 90 px past the right edge.
        GAP = 90;
        paddingBottom = 80;
        wp2 = new WavePoint(-5, bottom + paddingBottom, width + GAP, 0);
        wp2.setSpeed(60);
        pinkBar = new WavePainter(-5, bottom + paddingBottom, width + GAP, 0, new WavePoint[] {wp2});
        pinkBar.setAlpha(125);
        pinkBar.setCopyCount(1);
        pinkBar.setSpeed(3);
        pinkBar.setColor("#FC6B96");
        pinkBar.setStrokeWidth(2.0f);
    }

    private void onUpdate() {
    }

    public void drawFrame() {
        try {
            canvas = holder.lockCanvas();
            if (canvas != null) {
                // CLEAR mode wipes the previous frame's pixels; on a transparent surface, leaving
                // them would let frames pile up.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                drawLayers(canvas);
                flagBar.draw(canvas);
                long now = System.currentTimeMillis();
                // For example, frames at 1000 and 1040 ms add 40 ms, so about 25 frames fill one
                // second.
                long ms = lastFrameTime == 0 ? 0 : now - lastFrameTime;
                lastFrameTime = now;
                elapsedMillis += ms;
                frameCount++;
                // frames counted over the last second become the shown fps
                if (elapsedMillis >= 1000) {
                    fps = frameCount;
                    // The count restarts from zero, so any time beyond 1000 ms is dropped and not
                    // carried into the next second.
                    elapsedMillis = 0;
                    frameCount = 0;
                }
                if (showFps) {
                    paint.setColor(Color.WHITE);
                    paint.setTextSize(25.0f);
                    canvas.drawText("fps:" + fps, 20, 20, paint);
                }
            }
        } catch (Exception e) {
            // Drawing errors are only printed, and the render loop keeps calling drawFrame.
            e.printStackTrace();
        } finally {
            // The canvas is posted only if lockCanvas returned one, which also covers a surface
            // that is not ready.
            if (canvas != null)
                holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Later calls paint over earlier ones, so the curve lies above the pink bar, and the pink bar
     * lies above the red one.
     */
    public void drawLayers(Canvas canvas) {
        redBar.draw(canvas);
        pinkBar.draw(canvas);
        lyricTrack.draw(canvas);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch event without acting on it.
        return true;
    }

    @Override
    public void run() {
        // at most one frame every 40 ms
        long sleep_delay = 40;
        while (running) {
            long start_time = System.currentTimeMillis();
            drawFrame();
            onUpdate();
            // A frame that takes 40 ms or longer is followed by no sleep at all.
            long diff_time = System.currentTimeMillis() - start_time;
            if (diff_time < sleep_delay) {
                try {
                    Thread.sleep(sleep_delay - diff_time);
                } catch (InterruptedException e) {
                    // An interrupt is only printed, and the loop ends only when running becomes
                    // false.
                    e.printStackTrace();
                }
            }
        }
    }

    public void setFlagBar(FlagBar flagBar) {
        this.flagBar = flagBar;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        DebugLog.clear();
        // The laid-out size replaces the screen size, but the bars and curve keep the geometry
        // they got in the constructor.
        this.width = getWidth();
        this.height = getHeight();
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
        if (thread != null) {
            try {
                // Waiting for the thread keeps it from locking a canvas on a surface that is being
                // torn down; an interrupt during the wait is restored on the caller's thread.
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
