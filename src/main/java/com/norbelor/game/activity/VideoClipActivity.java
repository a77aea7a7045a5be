/*
 * Lets the user pick a segment of the video named by the "videoUrl" intent extra, cuts that
 * segment into a cache file through FFmpeUtils.splitMp4File on a background thread, and then opens
 * the upload screen with the result. VideoClipControl and the seek bar are both given
 * messageHandler, so messages they post are handled here. The handler drives playback (play or
 * load, rewind, looping a chosen range, moving the selection end) and turns clip results into UI
 * on the main thread. Pause and stop halt clip playback and clear queued messages, and resume
 * queues a fresh play request. The challenge object is read from GameVideoFacade's extras and put
 * back there for the upload screen.
 */
package com.norbelor.game.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norbelor.game.R;
import com.norbelor.game.activity.base.BaseActivity;
import com.norbelor.game.activity.controller.VideoClipControl;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.ChallengeModel;
import com.norbelor.game.ffmpeg.FFmpeUtils;
import com.norbelor.game.util.DialogUtils;
import com.norbelor.game.util.StringUtils;
import com.norbelor.game.view.widget.VideoSeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class VideoClipActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message "what" codes handled by messageHandler; for the clip-playback codes, arg1 and arg2
     * are passed straight to clipControl.playClip.
     */
    private static final int WHAT_PLAY_VIDEO = 1001;
    private static final int WHAT_PLAY_VIDEO_POSITION = 1002;
    private static final int WHAT_PLAY_VIDEO_START_TIME = 1005;
    private static final int CLIP_SUCCESS = 1006;
    private static final int CLIP_ERROR = 1007;
    private static final int WHAT_UPDATE_END_TIME = 1025;
    private static final int WHAT_PLAY_CLIP_LOOP = 1026;

    /**
     * Matched in onActivityResult, so only a RESULT_OK coming back from the upload screen closes
     * this screen.
     */
    private final int uploadRequestCode = 1201;
    public String videoUrl = "";
    /**
     * Set in onClick to the cache output file; CLIP_SUCCESS forwards it to the upload screen.
     */
    public String clipFilePath = "";
    /**
     * Used only when videoUrl contains a space; clipVideo copies the source here and deletes the
     * copy afterwards.
     */
    private String copyFilePath = "";
    private String tempPath = "";
    public VideoSeekBar seekBar;
    private Button doneButton;
    private CardView videoCard;
    private ImageView backgroundImage;
    private VideoClipControl clipControl;
    private ChallengeModel challenge;

    /**
     * Built with the default constructor while the activity is created, so it runs on the main
     * thread, and clipVideo's worker thread can report to it safely. super.dispatchMessage runs
     * first, then the switch below acts on every message.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case WHAT_PLAY_VIDEO:
                    // A play request still queued while the activity is finishing is ignored.
                    if (!isFinishing()) {
                        if (TextUtils.isEmpty(videoUrl)) {
                            clipControl.release(true);
                        } else {
                            // onResume sends arg1 = 0, which takes the playVideo path; any other
                            // arg1 only loads. Both branches then pause, so the video is left
                            // paused either way.
                            if (msg.arg1 == 0) {
                                clipControl.playVideo(videoUrl);
                            } else {
                                clipControl.loadVideo(videoUrl);
                            }
                            clipControl.pauseMedia();
                        }
                    }
                    break;
                case WHAT_PLAY_VIDEO_POSITION:
                    clipControl.rewindAndPlay();
                    break;
                // The looping and plain start-time cases differ only in whether the loop timer is
                // started or cancelled after playClip.
                case WHAT_PLAY_CLIP_LOOP:
                    clipControl.playClip(msg.arg1, msg.arg2);
                    clipControl.startLoopTimer();
                    break;
                case WHAT_PLAY_VIDEO_START_TIME:
                    clipControl.playClip(msg.arg1, msg.arg2);
                    clipControl.cancelLoopTimer();
                    break;
                case WHAT_UPDATE_END_TIME:
                    clipControl.playClip(msg.arg1, msg.arg2);
                    // arg2 also becomes the seek bar's maximum selection.
                    seekBar.setMaxDurationSelection(msg.arg2);
                    break;
                case CLIP_ERROR:
                    Log.e("video_clip", "CLIP_ERROR");
                    Toast.makeText(VideoClipActivity.this, getString(R.string.video_clip_error), Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissLoadingDialog();
                    break;
                case CLIP_SUCCESS:
                    Log.e("video_clip", "CLIP_SUCCESS");
                    // An empty output path is treated as a failure; return skips the upload step,
                    // so the dialog is dismissed here as well.
                    if (StringUtils.isEmpty(clipFilePath)) {
                        DialogUtils.dismissLoadingDialog();
                        Toast.makeText(VideoClipActivity.this, getString(R.string.video_clip_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.e("video_clip", "CLIP_SUCCESS");
                    Intent intent = new Intent(VideoClipActivity.this, VideoUploadActivity.class);
                    intent.putExtra("videoUrl", clipFilePath);
                    // The challenge is handed back through the facade, because the intent carries
                    // only the clip path.
                    GameVideoFacade.shareInstance().putExtra("challenge", challenge);
                    startActivityForResult(intent, uploadRequestCode);
                    DialogUtils.dismissLoadingDialog();
                    break;
            }
        }
    };

    /**
     * start and duration are in seconds. The work runs off the main thread, and only handler
     * messages touch the UI. The loading dialog shown here is dismissed by the CLIP_SUCCESS or
     * CLIP_ERROR handling.
     */
    private void clipVideo(final float start, final float duration) {
        DialogUtils.showLoadingDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Paths containing spaces are copied to a temporary file before clipping
                    boolean needFile = false;
                    // If the copy fails, needFile stays false and the original path is passed on
                    // unchanged.
                    if (videoUrl.contains(" ")) {
                        needFile = copyFile(videoUrl, copyFilePath);
                    }
                    boolean success = FFmpeUtils.splitMp4File(
                            VideoClipActivity.this, (needFile ? copyFilePath : videoUrl),
                            clipFilePath, start, duration, new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                    // Success or failure is posted as a message rather than shown here, because
                    // this code runs on the worker thread.
                    if (success) {
                        messageHandler.sendEmptyMessage(CLIP_SUCCESS);
                    } else {
                        messageHandler.sendEmptyMessage(CLIP_ERROR);
                    }
                    // The temporary copy is removed whether or not clipping succeeded.
                    if (needFile) {
                        File file = new File(copyFilePath);
                        if (file.exists())
                            file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception also ends in CLIP_ERROR, so the loading dialog is still
                    // dismissed.
                    messageHandler.sendEmptyMessage(CLIP_ERROR);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped before the control is released, so no queued message
        // reaches a released player.
        messageHandler.removeCallbacksAndMessages(null);
        clipControl.release(true);
        seekBar.release();
        super.onDestroy();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        seekBar = (VideoSeekBar) findViewById(R.id.video_seek_bar);
        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        videoCard = (CardView) findViewById(R.id.card_video);
        // post defers the work until after layout, when the measured width is known. Height is
        // width * 9 / 16 in integer math; for example, 1080 gives 9720 / 16 = 607.
        videoCard.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams videoParam = videoCard.getLayoutParams();
                videoParam.height = videoCard.getMeasuredWidth() * 9 / 16;
                videoCard.setLayoutParams(videoParam);
            }
        });

        backgroundImage = (ImageView) findViewById(R.id.img_background);
    }

    @Override
    public void onBackPressed() {
        // Queued playback messages are cleared so none run after the user leaves.
        messageHandler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like back; every item reports true as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }


    /**
     * Returns true only when the source exists and the whole copy finishes without an exception. A
     * missing source returns false, and errors are logged and also give false. Data is streamed in
     * 1444-byte chunks.
     */
    public boolean copyFile(String oldPath, String newPath) {
        boolean result = false;
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldFile = new File(oldPath);
            if (oldFile.exists()) { //文件存在时
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
                result = true;
            }
        } catch (Exception e) {
            Log.e("video", "copyfile error:" + e.getMessage());
        }
        return result;
    }

    @Override
    protected void onStop() {
        // Stopping clip playback and clearing messages here keeps nothing playing while the screen
        // is hidden.
        clipControl.stopClip(true);
        messageHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(videoUrl)) {
            clipControl.release(true);
        } else {
            // Playback starts through the handler with arg1 = 0, so it runs after resume and takes
            // the playVideo branch.
            Message media = new Message();
            media.what = WHAT_PLAY_VIDEO;
            media.arg1 = 0;
            messageHandler.sendMessage(media);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The loop timer is cancelled along with clip playback; otherwise it could keep replaying
        // while paused. onResume restarts playback with a new message.
        clipControl.cancelLoopTimer();
        clipControl.stopClip(true);
        messageHandler.removeCallbacksAndMessages(null);
    }

    public void loadData() {
        if (getIntent() != null) {
            videoUrl = "" + getIntent().getStringExtra("videoUrl");
            challenge = GameVideoFacade.shareInstance().getExtra("challenge");
        }
        // finish does not stop this method, so clipControl is still created below, which onResume,
        // onPause and onDestroy all dereference.
        if (StringUtils.isEmpty(videoUrl) || challenge == null) {
            finish();
        }
        clipControl = new VideoClipControl(this, messageHandler);
        seekBar.reset();
        // The 15f seconds given here as milliseconds (15000) matches the minimum length that
        // onClick enforces.
        seekBar.initVideo(true, videoUrl, 1000 * 15f);
        seekBar.setHandler(messageHandler);
        // The challenge cover, if present, is shown center-cropped behind the player.
        if (challenge != null && !TextUtils.isEmpty(challenge.getCoverUrl())) {
            Glide.with(this).load(challenge.getCoverUrl())
                    .apply(new RequestOptions().centerCrop())
                    .into(backgroundImage);
        }
    }

    @Override
    public void onClick(View v) {
        // Both bounds are in milliseconds and are read from the control rather than from the seek
        // bar.
        int clipStart = clipControl.getClipStart();
        int clipEnd = clipControl.getClipEnd();
        switch (v.getId()) {
            case R.id.btn_done:
                Log.e("video_clip", "startTime=" + clipStart + " endTime=" + clipEnd);
                // The length must lie between 15000 ms and 900000 ms (15 minutes). For example,
                // start 3000 and end 12000 give 9000, below the minimum, so the user is asked to
                // select again.
                if ((clipEnd - clipStart) < 1000 * 15) {
                    Toast.makeText(VideoClipActivity.this, getString(R.string.error_select_again), Toast.LENGTH_SHORT).show();
                } else if ((clipEnd - clipStart) > 1000 * 60 * 15) {
                    Toast.makeText(VideoClipActivity.this, getString(R.string.error_clip_time_too_long), Toast.LENGTH_SHORT).show();
                } else {
                    // The output and copy files use fixed names in the cache directory. Leftovers
                    // from an earlier run are deleted first so each clip starts from a fresh file.
                    File fileDir = new File(getCacheDir() + "/video_clip");
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    clipFilePath = fileDir + "/tmp.mp4";
                    File outFile = new File(clipFilePath);
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    Log.e("video_clip", "destFilePath=" + clipFilePath);
                    copyFilePath = fileDir + "/copy.mp4";
                    File copyFile = new File(copyFilePath);
                    if (copyFile.exists()) {
                        copyFile.delete();
                    }
                    // Milliseconds become seconds; for example, 5000 to 25000 gives start 5.0 and
                    // duration 20.0.
                    clipVideo(clipStart / 1000f, (clipEnd - clipStart) / 1000f);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful upload closes this screen; cancelling returns the user to clipping.
        if (requestCode == uploadRequestCode && resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadData, which uses seekBar and backgroundImage.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_clip);
        setupWindow();
        initViews();
        loadData();
    }


}
