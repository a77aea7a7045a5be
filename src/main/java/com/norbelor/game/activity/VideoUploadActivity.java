/*
 * Runs a video publish screen in three stages. The video file starts uploading as soon as the
 * screen opens, while a background thread grabs an early frame and saves it as a JPEG cover in the
 * cache. After the upload returns a VideoModel, the user can change the cover, enter a title and
 * pick tags. The done button then uploads the cover and sends the filled-in model. Worker threads
 * and network callbacks only post message codes to handler, so every view update and each next
 * step runs through its single switch.
 */
package com.norbelor.game.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norbelor.game.R;
import com.norbelor.game.activity.base.BaseActivity;
import com.norbelor.game.adapter.UploadTagsAdapter;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.ChallengeModel;
import com.norbelor.game.data.entity.TagModel;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.util.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传视频
 * 1、上传视频文件
 * 2、上传视频封面
 * 3、上传视频相关信息
 */
public class VideoUploadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes handled by handler's switch; only their distinctness matters. FRAME_DONE and
     * FRAME come from the frame thread, COVER_SAVED comes from saveCoverToCache, and the rest come
     * from the three upload callbacks.
     */
    private static final int MSG_VIDEO_FRAME_DONE = 1015;
    private static final int MSG_VIDEO_FRAME = 1016;
    private static final int MSG_COVER_SAVED = 1017;
    private static final int MSG_UPLOAD_VIDEO_INFO_SUCCESS = 1018;
    private static final int MSG_UPLOAD_VIDEO_INFO_FAILED = 1019;
    private static final int MSG_UPLOAD_VIDEO_PROGRESS = 1020;
    private static final int MSG_UPLOAD_VIDEO_SUCCESS = 1021;
    private static final int MSG_UPLOAD_VIDEO_FAILED = 1022;
    private static final int MSG_UPLOAD_VIDEO_COVER_SUCCESS = 1023;
    private static final int MSG_UPLOAD_VIDEO_COVER_FAILED = 1024;

    /* UI Object */
    private CardView videoCard;
    private ImageView coverImage;
    private Button doneButton;
    private ImageView backgroundImage;
    private EditText nameEdit;
    private TextView nameCountText;
    private TextView tagCountText;
    private RecyclerView tagsRecycler;
    private UploadTagsAdapter tagsAdapter;
    /**
     * Holds four bars drawn as the sides of a border; updateProgress fills them in turn and hides
     * the whole container at 100.
     */
    private RelativeLayout progressContainer;
    private ProgressBar topProgress;
    private ProgressBar rightProgress;
    private ProgressBar bottomProgress;
    private ProgressBar leftProgress;
    private TextView progressText;
    private TextView changeCoverText;
    /**
     * Made visible after a failed file upload; a click restarts uploadVideo.
     */
    private TextView retryText;

    /**
     * Not meant for typing: focusing or clicking it opens the tag search screen.
     */
    private EditText tagEdit;

    /**
     * Null until the video file upload succeeds. The done button then fills in title, tags and
     * challenge id, and uploadCover adds the cover URL before updateVideoInfo sends it.
     */
    private VideoModel videoModel;
    /**
     * Written by the frame thread and read on the handler's thread after MSG_VIDEO_FRAME_DONE.
     */
    private Bitmap videoFrame;
    /**
     * Read from the facade's "challenge" extra in onCreate; the screen closes if it is null, so
     * later code uses it without a check.
     */
    private ChallengeModel challenge;
    /**
     * Taken from the "videoUrl" extra; used for the frame grab and the file upload, and passed on
     * to the change-cover screen.
     */
    private String videoUrl = "";
    /**
     * Empty until a cover is saved or chosen; this is the file that uploadCover sends.
     */
    private String coverPath = "";

    /**
     * Request code for SearchTagActivity; the change-cover screen uses the literal 1008 instead.
     */
    private final int searchRequestCode = 1000;

    /**
     * True once a cover file exists at coverPath, set by MSG_COVER_SAVED or by a changed cover;
     * validateInput refuses to submit without it.
     */
    private boolean coverSaved;

    /**
     * Maps 0–100 upload progress onto the four border bars. Top always gets the raw value, right
     * starts after 32, bottom after 50 and left after 83, and each earlier side is pinned once
     * passed. For example, 60 sets top 60, right 18 and bottom 10, while 90 sets top 90, right 18,
     * bottom 32 and left 7. A value of 100 or more hides the container instead.
     */
    private void updateProgress(int progress) {
        if (progress <= 32) {
            topProgress.setProgress(progress);
            rightProgress.setProgress(0);
            bottomProgress.setProgress(0);
            leftProgress.setProgress(0);
        } else if (progress <= 50) {
            topProgress.setProgress(progress);
            rightProgress.setProgress(progress - 32);
        } else if (progress <= 83) {
            topProgress.setProgress(progress);
            rightProgress.setProgress(18);
            bottomProgress.setProgress(progress - 50);
        } else if (progress < 100) {
            topProgress.setProgress(progress);
            rightProgress.setProgress(18);
            bottomProgress.setProgress(32);
            leftProgress.setProgress(progress - 83);
        } else if (progress >= 100) {
            progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 将封面保存到缓存目录
     *
     * @param bitmap
     */
    private void saveCoverToCache(Bitmap bitmap) {
        // Creates the video_clip cache folder if needed. The cover always goes to the single file
        // tmp.jpg inside it, so any earlier file is deleted first.
        File file = new File(getCacheDir() + "/video_clip");
        if (!file.exists()) {
            file.mkdirs();
        }
        coverPath = getCacheDir() + "/video_clip/tmp.jpg";
        File saveFile = new File(coverPath);
        if (saveFile.exists()) {
            saveFile.delete();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(coverPath);
            // Quality 50 of 100 trades image detail for a smaller file to upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
            fileOutputStream.flush();
            // Reached only if writing and flushing did not throw. On IOException no message is
            // sent and coverSaved keeps its old value.
            handler.sendEmptyMessage(MSG_COVER_SAVED);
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

    /**
     * Looks up views and wires listeners. The done button and change-cover text get no click
     * listeners here; they are added only after the video upload succeeds.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        videoCard = (CardView) findViewById(R.id.card_video);
        // Posted so it runs after layout, when the measured width is known. The card gets a 16:9
        // height: a width of 1080 gives 1080*9/16 = 607 in integer math.
        videoCard.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams cardParams = videoCard.getLayoutParams();
                cardParams.height = videoCard.getMeasuredWidth() * 9 / 16;
                videoCard.setLayoutParams(cardParams);
            }
        });
        coverImage = (ImageView) findViewById(R.id.img_cover);
        doneButton = (Button) findViewById(R.id.btn_done);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        nameCountText = (TextView) findViewById(R.id.tv_name_num);
        tagCountText = (TextView) findViewById(R.id.tv_tags_num);
        changeCoverText = (TextView) findViewById(R.id.tv_change_cover);
        progressText = (TextView) findViewById(R.id.tv_progress);
        retryText = (TextView) findViewById(R.id.tv_upload_video_retry);
        retryText.setOnClickListener(this);
        tagEdit = (EditText) findViewById(R.id.et_tag);
        // The first focus opens the search screen. Taps on an already focused field cause no
        // further focus change, so a click listener is added at that point to reopen the search
        // through onClick.
        tagEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    openTagSearch();
                    tagEdit.setOnClickListener(VideoUploadActivity.this);
                }
            }
        });
        nameEdit.addTextChangedListener(nameWatcher);
        backgroundImage = (ImageView) findViewById(R.id.img_background);
        // The background image loads only when the challenge has a cover URL; otherwise the
        // layout's default stays.
        if (challenge != null && !TextUtils.isEmpty(challenge.getCoverUrl())) {
            Glide.with(this).load(challenge.getCoverUrl()).apply(new RequestOptions().centerCrop()).into(backgroundImage);
        }
        // The adapter reports each change to the tag list, so the counter shows the count against
        // 5, such as "3/5". The 5 is only displayed here; it is not enforced in this class.
        tagsAdapter = new UploadTagsAdapter(new UploadTagsAdapter.OnItemChangedListener() {
            @Override
            public void onItemChanged() {
                tagCountText.setText(tagsAdapter.getItemCount() + "/" + 5);
            }
        }, this);
        tagsRecycler = (RecyclerView) findViewById(R.id.recycler_tags);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagsRecycler.setLayoutManager(layoutManager);
        tagsRecycler.setAdapter(tagsAdapter);
        progressContainer = (RelativeLayout) findViewById(R.id.relative_progress);
        topProgress = (ProgressBar) findViewById(R.id.progress_top);
        rightProgress = (ProgressBar) findViewById(R.id.progress_right);
        bottomProgress = (ProgressBar) findViewById(R.id.progress_bottom);
        leftProgress = (ProgressBar) findViewById(R.id.progress_left);
    }

    /**
     * 加载视频第1帧作为封面
     */
    private void loadVideoFrame() {
        if (getIntent() == null || getIntent().getStringExtra("videoUrl").length() <= 0) {
            return;
        }
        videoUrl = getIntent().getStringExtra("videoUrl");

        // Frame extraction runs off the main thread, and the result returns through handler. If
        // getFrameAtTime(0) returns null, MSG_VIDEO_FRAME runs this whole method again one second
        // later, repeating until a frame arrives or the queue is cleared. An exception ends the
        // attempt with no retry and no cover.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(videoUrl);
                    videoFrame = mediaMetadataRetriever.getFrameAtTime(0);
                    // The retriever is released before posting, on both the frame and no-frame
                    // paths.
                    mediaMetadataRetriever.release();
                    if (videoFrame != null) {
                        handler.sendEmptyMessage(MSG_VIDEO_FRAME_DONE);
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_VIDEO_FRAME, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The current tags are passed through the facade's shared extras under "tags". The chosen tags
     * come back as "checkedTags" in onActivityResult.
     */
    private void openTagSearch() {
        Intent searchIntent = new Intent(VideoUploadActivity.this, SearchTagActivity.class);
        GameVideoFacade.shareInstance().putExtra("tags", tagsAdapter.getTags());
        VideoUploadActivity.this.startActivityForResult(searchIntent, searchRequestCode);
    }

    /**
     * Checks, in order, for a cover, a non-blank title and at least one tag, and shows a snackbar
     * only for the first one missing. A null videoModel means the file upload has not finished; in
     * that case it returns false with no message.
     */
    private boolean validateInput() {
        boolean validate = false;
        if (videoModel == null) {
            return false;
        }
        if (!coverSaved || coverPath.length() == 0) {
            Snackbar.make(nameEdit, getString(R.string.video_submit_error_no_image), Snackbar.LENGTH_SHORT).show();
        } else if (nameEdit.getText().toString().trim().length() == 0) {
            Snackbar.make(nameEdit, getString(R.string.video_submit_error_no_name), Snackbar.LENGTH_SHORT).show();
        } else if (tagsAdapter.getItemCount() == 0) {
            Snackbar.make(nameEdit, getString(R.string.video_submit_error_no_tag), Snackbar.LENGTH_SHORT).show();
        } else {
            validate = true;
        }
        return validate;
    }

    /**
     * 执行视频上传
     */
    private void uploadVideo() {
        // Started from onCreate and again from the retry text. Completion and progress are only
        // posted as messages, and success stores the returned model that the done button later
        // fills in.
        GameVideoFacade.shareInstance().uploadVideoFile(videoUrl, new DataRequestListener.ProgressListener<VideoModel>() {
            @Override
            public void success(VideoModel data) {
                Log.e("video", "upload video succeed:");
                videoModel = data;
                handler.sendEmptyMessage(MSG_UPLOAD_VIDEO_SUCCESS);
            }

            @Override
            public void beginRequest() {
                Log.e("video", "upload video start:");
                // While the upload runs, the change-cover and retry texts are hidden and the
                // percentage is shown.
                changeCoverText.setVisibility(View.GONE);
                retryText.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);
            }

            @Override
            public void failed(GameVideoException exception) {
                Log.e("video", "upload video failed:" + exception.getMessage());
                handler.sendEmptyMessage(MSG_UPLOAD_VIDEO_FAILED);
            }

            @Override
            public void progress(int progress) {
                // The percentage travels in arg1 of a pooled Message.
                Message msg = Message.obtain();
                msg.what = MSG_UPLOAD_VIDEO_PROGRESS;
                msg.arg1 = progress;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 执行视频封面上传
     */
    private void uploadCover() {
        // First step after done is pressed: uploads the file at coverPath, stores the returned
        // string as videoModel's cover, then triggers updateVideoInfo through
        // MSG_UPLOAD_VIDEO_COVER_SUCCESS. The loading dialog opened in beginRequest stays up until
        // the cover upload fails or the info update ends.
        GameVideoFacade.shareInstance().uploadVideoCover(coverPath, new DataRequestListener.ProgressListener<String>() {
            @Override
            public void success(String data) {
                Log.e("video", "upload cover succeed:" + data);
                videoModel.setCover(data);
                handler.sendEmptyMessage(MSG_UPLOAD_VIDEO_COVER_SUCCESS);
            }

            @Override
            public void beginRequest() {
                DialogUtils.showLoadingDialog(VideoUploadActivity.this);
                Log.e("video", "upload cover start");
            }

            @Override
            public void failed(GameVideoException exception) {
                Log.e("video", "upload cover failed:" + exception.getMessage());
                handler.sendEmptyMessage(MSG_UPLOAD_VIDEO_COVER_FAILED);
            }

            @Override
            public void progress(int progress) {

            }
        });
    }

    /**
     * 执行视频信息上传
     */
    private void updateVideoInfo() {
        // Final step: sends videoModel with its title, tags, challenge id and cover. Success
        // closes the screen with RESULT_OK. Failure only shows a toast, so done can be pressed
        // again.
        GameVideoFacade.shareInstance().updateVideoInfo(videoModel, new DataRequestListener.DataListener<VideoModel>() {
            @Override
            public void success(VideoModel data) {
                Log.e("video", "upload video info success");
                handler.sendEmptyMessage(MSG_UPLOAD_VIDEO_INFO_SUCCESS);
            }

            @Override
            public void beginRequest() {
                Log.e("video", "upload video info start");
            }

            @Override
            public void failed(GameVideoException exception) {
                Log.e("video", "upload video info faild:" + exception.getMessage());
                handler.sendEmptyMessage(MSG_UPLOAD_VIDEO_INFO_FAILED);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1008 is the change-cover request. The new image becomes the cover that gets uploaded.
        if (requestCode == 1008 && resultCode == RESULT_OK) {
            String newCoverPath = data.getStringExtra("CHANGE_IMAGE_RESULT");
            if (newCoverPath.length() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(newCoverPath);
                coverImage.setImageBitmap(bitmap);
                coverPath = newCoverPath;
                coverSaved = true;
            }
        } else if (requestCode == searchRequestCode && resultCode == RESULT_OK) {
            if (GameVideoFacade.shareInstance().getExtra("checkedTags") != null) {
                List<TagModel> newTags = GameVideoFacade.shareInstance().getExtra("checkedTags");
                tagsAdapter.setTags(newTags);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the title length against 60 on each change, such as "12/60"; the limit is not enforced
     * here.
     */
    TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            nameCountText.setText(s.length() + "/" + 60);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onBackPressed() {
        // Back always asks first. The negative button drops queued handler messages and closes the
        // screen; the positive button only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.video_edit_exit_message))
                .setNegativeButton(getString(R.string.video_edit_exit_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.removeCallbacksAndMessages(null);
                        finish();
                    }
                })
                .setPositiveButton(getString(R.string.video_edit_exit_positive), null)
                .show();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the tag field, done button, change-cover text and retry text, each
        // reaching it only after being registered.
        switch (v.getId()) {
            case R.id.et_tag:
                openTagSearch();
                break;
            case R.id.btn_done:
                // The form values are copied into videoModel before the cover upload. The tags are
                // cast to ArrayList, so getTags must return one.
                if (validateInput()) {
                    videoModel.setTitle(nameEdit.getText().toString());
                    videoModel.setTags((ArrayList<TagModel>) tagsAdapter.getTags());
                    videoModel.setChallengeId(challenge.getId());
                    Log.e("video", videoModel.toString());
                    uploadCover();
                }
                break;
            case R.id.tv_change_cover:
                // The change-cover screen gets the video path in the Intent and the challenge
                // through the facade; its result returns as request 1008.
                Intent intent = new Intent(this, VideoChangeCoverActivity.class);
                intent.putExtra("videoUrl", videoUrl);
                GameVideoFacade.shareInstance().putExtra("challenge", challenge);
                startActivityForResult(intent, 1008);
                break;
            case R.id.tv_upload_video_retry:
                uploadVideo();
                break;
        }
    }

    /**
     * The challenge must be present in the facade's extras; without it the screen shows a toast
     * and closes before any views are set up. After that, frame loading and the file upload start
     * side by side.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_upload);
        setupWindow();

        // Pan mode shifts the window so the focused text field stays visible above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (getIntent() != null && getIntent().getStringExtra("videoUrl").length() > 0) {
            videoUrl = getIntent().getStringExtra("videoUrl");
            challenge = GameVideoFacade.shareInstance().getExtra("challenge");
        }
        if (videoUrl == null || challenge == null) {
            Toast.makeText(this, getString(R.string.video_upload_error_no_url), Toast.LENGTH_SHORT).show();
            VideoUploadActivity.this.finish();
            return;
        }
        initViews();
        loadVideoFrame();
        uploadVideo();
    }

    @Override
    protected void onDestroy() {
        // Drops queued messages so none reach the views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, whether or not it was handled.
        return true;
    }

    @Override
    protected void onStop() {
        // Queued messages are discarded whenever the screen stops, including progress, upload
        // results and a pending frame retry.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper and
     * every case runs there. dispatchMessage is overridden; the superclass call runs first and the
     * switch follows.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_UPLOAD_VIDEO_COVER_FAILED:
                    DialogUtils.dismissLoadingDialog();
                    Snackbar.make(doneButton, getString(R.string.video_upload_error), Snackbar.LENGTH_SHORT).show();
                    break;
                case MSG_UPLOAD_VIDEO_INFO_SUCCESS:
                    DialogUtils.dismissLoadingDialog();
                    Toast.makeText(getApplicationContext(), getString(R.string.video_upload_success), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    VideoUploadActivity.this.finish();
                    break;
                case MSG_UPLOAD_VIDEO_INFO_FAILED:
                    DialogUtils.dismissLoadingDialog();
                    Toast.makeText(getApplicationContext(), getString(R.string.video_upload_error), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_VIDEO_FRAME:
                    loadVideoFrame();
                    break;
                case MSG_VIDEO_FRAME_DONE:
                    // Shows the frame as the cover and saves it to a file, which in turn posts
                    // MSG_COVER_SAVED.
                    if (videoFrame != null) {
                        coverImage.setImageBitmap(videoFrame);
                        saveCoverToCache(videoFrame);
                    }
                    break;
                case MSG_COVER_SAVED:
                    Log.e("video_clip", "image saved");
                    coverSaved = true;
                    break;
                case MSG_UPLOAD_VIDEO_COVER_SUCCESS:
                    updateVideoInfo();
                    break;
                case MSG_UPLOAD_VIDEO_PROGRESS:
                    int progress = msg.arg1;
                    // The cover fades as the upload proceeds, with alpha = (100 - progress)/100,
                    // so 40 gives 0.6. Above 70 it keeps the last value set, which is at least
                    // 0.3.
                    if (progress <= 70) {
                        coverImage.setAlpha((100 - progress) / 100f);
                    }
                    progressText.setText(progress + "%");
                    updateProgress(progress);
                    break;
                case MSG_UPLOAD_VIDEO_FAILED:
                    // On failure the retry text appears and the percentage is hidden; the bars
                    // keep their last state.
                    retryText.setVisibility(View.VISIBLE);
                    retryText.setOnClickListener(VideoUploadActivity.this);
                    progressText.setVisibility(View.GONE);
                    break;
                // Only here do change-cover and done get click listeners, and done is enabled, so
                // videoModel is set before validateInput runs.
                case MSG_UPLOAD_VIDEO_SUCCESS:
                    changeCoverText.setVisibility(View.VISIBLE);
                    changeCoverText.setOnClickListener(VideoUploadActivity.this);
                    doneButton.setOnClickListener(VideoUploadActivity.this);
                    progressText.setVisibility(View.GONE);
                    doneButton.setEnabled(true);
                    break;
            }
        }
    };
}
