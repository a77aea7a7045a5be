/*
 * A horizontal range picker drawn over a strip of video thumbnails. initVideo reads the length and
 * frames off the UI thread and hands results back with post. Each result is tagged with a
 * generation number, so after reset any late results from the earlier video are dropped. A touch
 * grabs whichever handle is nearer, moveHandle keeps the range within its minimum and maximum
 * lengths, and the range is sent to the handler only once setHandler has supplied one. Time maps
 * linearly onto the track that lies between one handle width at each end.
 */
package com.norbelor.game.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Range selector over a video's frames: a strip of frames with a start and an end handle.
 * Dragging a handle posts 1005 (play the range) and lifting the finger posts 1026 (loop the
 * range) to the handler, with arg1 = start ms and arg2 = end ms.
 */
public class VideoSeekBar extends View {
    private static final int WHAT_PLAY_VIDEO_START_TIME = 1005;
    private static final int WHAT_PLAY_CLIP_LOOP = 1026;
    private static final int FRAME_COUNT = 8;
    /**
     * Which handle, if any, the current touch is dragging.
     */
    private static final int NONE = 0, START = 1, END = 2;

    private Handler handler;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap[] frames = new Bitmap[FRAME_COUNT];
    // Bumped by reset, so a loader thread of an earlier video drops its results.
    private volatile int generation;

    private boolean showFrames;
    /**
     * Video length in ms; it stays 0 until the loader posts it, and while it is 0 no selection is
     * drawn and touches are ignored.
     */
    private int duration;
    private float minSelection;
    /**
     * A value of 0 or less means the selection has no upper limit.
     */
    private int maxSelection;
    private int startMs;
    private int endMs;
    private int dragging = NONE;
    /**
     * 12dp; it is both the width of a handle bar and the margin left at each end of the track.
     */
    private final float handleWidth;
    /**
     * 24dp; a touch this close to a handle's centre still grabs it.
     */
    private final float touchRange;

    public VideoSeekBar(Context context) {
        this(context, null);
    }

    public VideoSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleWidth = 12 * density;
        touchRange = 24 * density;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Caps the selectable range at ms; a longer selection is cut back from its end.
     */
    public void setMaxDurationSelection(int ms) {
        maxSelection = ms;
        // Example: start 2000, end 12000, cap 5000 gives end 7000; a cap of 0 changes nothing.
        if (ms > 0 && endMs - startMs > ms) {
            endMs = startMs + ms;
        }
        invalidate();
    }

    /**
     * Reads the video's length and, when showFrames is set, a strip of its frames on a worker
     * thread. The whole video (up to the maximum) starts selected.
     */
    public void initVideo(boolean showFrames, final String url, float minSelectionMs) {
        this.showFrames = showFrames;
        this.minSelection = minSelectionMs;
        // The generation is captured now, so a reset before the thread runs makes this load's
        // results stale.
        final int gen = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadVideo(url, gen);
            }
        }).start();
    }

    private void loadVideo(String url, final int gen) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration becomes 0; text that is not a number throws and is caught below.
            final int length = value == null ? 0 : Integer.parseInt(value);
            post(new Runnable() {
                @Override
                public void run() {
                    if (gen != generation) return;
                    duration = length;
                    startMs = 0;
                    // The whole video starts selected, cut to the cap; for example, length 20000
                    // with cap 15000 gives 0 to 15000.
                    endMs = maxSelection > 0 ? Math.min(length, maxSelection) : length;
                    invalidate();
                }
            });
            // Returning here still runs the finally block, so the retriever is released.
            if (!showFrames || length <= 0) return;
            // getHeight is read from the worker thread; before layout it is 0, and the 4 *
            // touchRange fallback (96dp) is used instead.
            int frameHeight = Math.max(getHeight(), (int) (4 * touchRange));
            // The loop stops as soon as a reset changes the generation.
            for (int i = 0; i < FRAME_COUNT && gen == generation; i++) {
                // Samples the centre of each of the 8 equal slices, in microseconds; for length
                // 8000 ms, i = 0 gives 500000 µs (0.5 s) and i = 7 gives 7.5 s.
                long timeUs = (long) length * 1000L * (2 * i + 1) / (2 * FRAME_COUNT);
                Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) continue;
                // Keeps the frame's aspect ratio at the chosen height, for example 1280x720 at
                // height 288 gives width 512; the Math.max keeps the width at least 1.
                int width = Math.max(1, frame.getWidth() * frameHeight / frame.getHeight());
                final Bitmap thumb = Bitmap.createScaledBitmap(frame, width, frameHeight, true);
                // createScaledBitmap can return the source bitmap itself, so the original is
                // recycled only when a separate copy was made.
                if (thumb != frame) frame.recycle();
                final int index = i;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A thumbnail that arrives after a reset is recycled rather than stored.
                        if (gen != generation) {
                            thumb.recycle();
                            return;
                        }
                        frames[index] = thumb;
                        invalidate();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Drops the current video, its frames and the selection.
     */
    public void reset() {
        // The generation is bumped first, so any loader results already posted see a mismatch and
        // are discarded.
        generation++;
        for (int i = 0; i < FRAME_COUNT; i++) {
            if (frames[i] != null) {
                frames[i].recycle();
                frames[i] = null;
            }
        }
        duration = 0;
        startMs = 0;
        endMs = 0;
        dragging = NONE;
        invalidate();
    }

    public void release() {
        reset();
        handler = null;
    }

    private float timeToX(int ms) {
        float track = getWidth() - 2 * handleWidth;
        // Example: width 300, handleWidth 30 and track 240; with duration 10000, ms 2500 maps to
        // 30 + 60 = 90.
        return duration <= 0 ? handleWidth : handleWidth + track * ms / duration;
    }

    private int xToTime(float x) {
        float track = getWidth() - 2 * handleWidth;
        if (track <= 0 || duration <= 0) return 0;
        // This inverts timeToX and is clamped to 0..duration; for example, x = 90 maps back to
        // 2500.
        float ms = (x - handleWidth) / track * duration;
        return (int) Math.max(0, Math.min(duration, ms));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 2 * 24dp + 2 * 12dp / 3 gives 56dp; resolveSize uses this unless the layout gives an
        // exact height or a smaller maximum.
        int defaultHeight = (int) (2 * touchRange + 2 * handleWidth / 3);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(handleWidth, 0, w - handleWidth, h, paint);
        // Frames side by side, each centre-cropped into its cell.
        float cell = (w - 2 * handleWidth) / FRAME_COUNT;
        Rect src = new Rect();
        RectF dst = new RectF();
        // Each of the 8 cells is an equal share of the track, whatever a frame's own width.
        for (int i = 0; i < FRAME_COUNT; i++) {
            Bitmap frame = frames[i];
            if (frame == null || frame.isRecycled()) continue;
            // Takes a centre slice of the frame with the cell's aspect ratio; for a 512x288 frame,
            // cell 30 and h 56, srcWidth is 288 * 30 / 56 = 154 and left is 179.
            int srcWidth = Math.min(frame.getWidth(), (int) (frame.getHeight() * cell / h));
            int left = (frame.getWidth() - srcWidth) / 2;
            src.set(left, 0, left + srcWidth, frame.getHeight());
            dst.set(handleWidth + i * cell, 0, handleWidth + (i + 1) * cell, h);
            canvas.drawBitmap(frame, src, dst, null);
        }
        // Frames can show before the length is known, but the selection overlay cannot.
        if (duration <= 0) return;
        float startX = timeToX(startMs);
        float endX = timeToX(endMs);
        // Dim what is outside the selection.
        paint.setColor(0x99000000);
        canvas.drawRect(handleWidth, 0, startX, h, paint);
        canvas.drawRect(endX, 0, w - handleWidth, h, paint);
        // Handles and the frame around the selection.
        paint.setColor(Color.YELLOW);
        // The start handle sits left of startX and the end handle right of endX, so the handles
        // frame the selection from outside.
        canvas.drawRect(startX - handleWidth, 0, startX, h, paint);
        canvas.drawRect(endX, 0, endX + handleWidth, h, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(handleWidth / 3);
        // Insetting by handleWidth / 6 (half the stroke width) keeps the whole stroke inside the
        // view's height.
        canvas.drawRect(startX, handleWidth / 6, endX, h - handleWidth / 6, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (duration <= 0) return false;
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Distances are measured to each handle bar's centre, half a handle width outside
                // the selection edge.
                float toStart = Math.abs(x - (timeToX(startMs) - handleWidth / 2));
                float toEnd = Math.abs(x - (timeToX(endMs) + handleWidth / 2));
                // A touch farther than touchRange from both handles is refused, so it goes to
                // other views.
                if (Math.min(toStart, toEnd) > touchRange) return false;
                // On a tie the start handle wins.
                dragging = toStart <= toEnd ? START : END;
                // Keeps parents such as scrolling containers from taking over the drag once it has
                // started.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == NONE) return false;
                moveHandle(xToTime(x));
                // Every move step sends a play-from-start request for the new range.
                postRange(WHAT_PLAY_VIDEO_START_TIME);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging == NONE) return false;
                dragging = NONE;
                // Lifting or cancelling the touch ends the drag and asks for the final range to
                // loop.
                postRange(WHAT_PLAY_CLIP_LOOP);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves the dragged handle, keeping the range within the minimum and maximum lengths.
     */
    private void moveHandle(int ms) {
        // The minimum is capped at the video length; for example, minSelection 3000 on a 2000 ms
        // video gives 2000.
        int min = (int) Math.min(minSelection, duration);
        if (dragging == START) {
            // Example: end 8000, min 1000 and drag to 7500 gives start 7000; with max 5000,
            // dragging to 1000 gives start 3000.
            startMs = Math.max(0, Math.min(ms, endMs - min));
            if (maxSelection > 0 && endMs - startMs > maxSelection) startMs = endMs - maxSelection;
        } else {
            // Example: start 1000, min 1000, duration 9000 and drag to 500 gives end 2000;
            // dragging past 9000 stops at 9000.
            endMs = Math.min(duration, Math.max(ms, startMs + min));
            if (maxSelection > 0 && endMs - startMs > maxSelection) endMs = startMs + maxSelection;
        }
        invalidate();
    }

    private void postRange(int what) {
        if (handler == null) return;
        // Only the latest range is worth playing.
        handler.removeMessages(WHAT_PLAY_VIDEO_START_TIME);
        Message message = handler.obtainMessage(what, startMs, endMs);
        handler.sendMessage(message);
    }
}
