/*
 * Lets the user pick a cover for a video. A background thread pulls evenly spaced frames with
 * MediaMetadataRetriever and posts each one to the UI thread, where it joins a horizontal strip
 * and the first to arrive becomes the preview. Tapping a frame in the strip swaps the preview, and
 * the done button writes the previewed frame to a fixed cache file and returns its path.
 * selectedFrame is read and written only on the UI thread.
 */
package com.norbelor.game.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norbelor.game.R;
import com.norbelor.game.activity.base.ToolbarActivity;
import com.norbelor.game.util.DimenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows frames of the "videoUrl" video in a strip; the tapped one is previewed, and done saves it
 * as a JPEG in the cache and returns its path under "CHANGE_IMAGE_RESULT".
 */
public class VideoChangeCoverActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * How many frames are asked for. Frames the retriever returns as null are skipped, so the
     * strip can hold fewer.
     */
    private static final int FRAME_COUNT = 10;
    /**
     * Frames wider than this are scaled down, which keeps ten of them small in memory.
     */
    private static final int FRAME_MAX_WIDTH = 720;

    private ImageView coverImage;
    private FramesAdapter adapter;
    /**
     * The frame being previewed, which is also the one saved. It stays null until the first frame
     * arrives.
     */
    private Bitmap selectedFrame;
    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_change_cover);
        setToolbarTitle(null);
        videoUrl = getIntent().getStringExtra("videoUrl");
        // With no video path there is nothing to read, so the screen closes.
        if (TextUtils.isEmpty(videoUrl)) {
            finish();
            return;
        }
        coverImage = (ImageView) findViewById(R.id.img_cover);
        findViewById(R.id.btn_done).setOnClickListener(this);
        RecyclerView framesRecycler = (RecyclerView) findViewById(R.id.recycler_frames);
        framesRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new FramesAdapter();
        framesRecycler.setAdapter(adapter);
        loadFrames();
    }

    /**
     * Takes one frame from the middle of each of FRAME_COUNT equal parts of the video, off the
     * main thread; the first one is previewed.
     */
    private void loadFrames() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoUrl);
                    String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A missing duration becomes 0, which puts every requested time at 0.
                    long durationMs = value == null ? 0 : Long.parseLong(value);
                    // isFinishing is checked before each frame, so leaving the screen stops the
                    // extraction early.
                    for (int i = 0; i < FRAME_COUNT && !isFinishing(); i++) {
                        // getFrameAtTime takes microseconds, hence the factor of 1000. For a 10 s
                        // video the times are 0.5 s, 1.5 s and so on up to 9.5 s, the middles of
                        // ten one-second parts.
                        Bitmap frame = retriever.getFrameAtTime(durationMs * 1000 * (2 * i + 1) / (2 * FRAME_COUNT));
                        if (frame == null) {
                            continue;
                        }
                        if (frame.getWidth() > FRAME_MAX_WIDTH) {
                            // The height is scaled by the same ratio, so 1920x1080 becomes
                            // 720x405.
                            frame = Bitmap.createScaledBitmap(frame, FRAME_MAX_WIDTH, frame.getHeight() * FRAME_MAX_WIDTH / frame.getWidth(), true);
                        }
                        // The UI-thread runnable needs a final variable to capture.
                        final Bitmap shownFrame = frame;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.addFrame(shownFrame);
                                // Only the first frame to arrive is selected automatically, so a
                                // frame the user has already tapped is not replaced.
                                if (selectedFrame == null) {
                                    selectFrame(shownFrame);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure, such as an unreadable source, ends the extraction and keeps the
                    // frames already posted.
                    e.printStackTrace();
                } finally {
                    try {
                        // release runs whether the extraction finished or failed, and its own
                        // errors are ignored.
                        retriever.release();
                    } catch (Exception ignore) {
                    }
                }
            }
        }).start();
    }

    private void selectFrame(Bitmap frame) {
        selectedFrame = frame;
        coverImage.setImageBitmap(frame);
    }

    /**
     * Nothing happens until a frame is shown; a failed write keeps the screen open.
     */
    private void saveCover() {
        if (selectedFrame == null) {
            return;
        }
        // The file name is fixed, so each save overwrites the previous cover.
        File dir = new File(getCacheDir() + "/video_clip");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String coverPath = dir + "/cover.jpg";
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(coverPath);
            // Saved as JPEG at quality 50.
            selectedFrame.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
            fileOutputStream.flush();
            Intent data = new Intent();
            data.putExtra("CHANGE_IMAGE_RESULT", coverPath);
            setResult(RESULT_OK, data);
            // finish does not end this method, so the finally block below still closes the stream.
            finish();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        saveCover();
    }

    private class FramesAdapter extends RecyclerView.Adapter<FrameHolder> {
        private List<Bitmap> frames = new ArrayList<>();

        @Override
        public int getItemCount() {
            return frames.size();
        }

        @Override
        public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView frameImage = new ImageView(parent.getContext());
            // Each thumbnail is 96 by 54 dp, a 16:9 box, with 4 dp after it, and the frame is
            // centre-cropped to fit.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(DimenUtils.dpToPx(parent.getContext(), 96), DimenUtils.dpToPx(parent.getContext(), 54));
            params.rightMargin = DimenUtils.dpToPx(parent.getContext(), 4);
            frameImage.setLayoutParams(params);
            frameImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new FrameHolder(frameImage);
        }

        @Override
        public void onBindViewHolder(final FrameHolder holder, int position) {
            holder.frameImage.setImageBitmap(frames.get(position));
            holder.frameImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not captured at bind time, so it
                    // matches the list as it is at that moment.
                    selectFrame(frames.get(holder.getAdapterPosition()));
                }
            });
        }

        public void addFrame(Bitmap frame) {
            frames.add(frame);
            // Frames are only ever appended, so only the new last row needs announcing.
            notifyItemInserted(frames.size() - 1);
        }
    }

    private class FrameHolder extends RecyclerView.ViewHolder {
        private ImageView frameImage;

        private FrameHolder(View itemView) {
            super(itemView);
            frameImage = (ImageView) itemView;
        }
    }
}
