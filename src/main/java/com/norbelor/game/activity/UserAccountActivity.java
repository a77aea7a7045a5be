/*
 * Shows the current user's account screen (balance, bomb count, posts, following and followers
 * counts, name, level and avatar) and offers actions to edit the avatar or name, withdraw, clear
 * the cache, open settings screens, log out and delete the account. onCreate takes the facade's
 * currentUser, and onResume binds it to the views and then refreshes it through loadUserDetail.
 * Network calls go through GameVideoFacade with listeners whose success(Object) casts the payload
 * and forwards it to a typed handler. Those success and failure handlers touch the UI only while
 * activityRef still yields this activity; holdSelfReference sets that reference before a request
 * and onDestroy clears it. Changing the avatar runs a chain: picker dialog, permission check,
 * camera or album through CropImageUtils, onActivityResult, upload of the cropped file, then
 * updateUserInfo with the returned URL.
 */
package com.norbelor.game.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norbelor.game.R;
import com.norbelor.game.activity.base.BaseActivity;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.util.CropImageUtils;
import com.norbelor.game.util.DialogUtils;
import com.norbelor.game.util.FileUtils;
import com.norbelor.game.view.dialog.ModifyUserNameDialog;
import com.norbelor.game.view.dialog.MyBombsDialog;
import com.norbelor.game.view.dialog.WithdrawDialog;
import com.norbelor.game.view.widget.LevelTextView;

import java.lang.ref.SoftReference;
import java.text.DecimalFormat;

/**
 * Views are looked up once in initViews. The settings rows and logout are clickable from onCreate,
 * but the stat rows, edit icons and withdraw button get their listeners only in bindUserInfo, so
 * they respond only once user data has been bound.
 */
public class UserAccountActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvBonus;
    private TextView tvBomb;
    private TextView tvPosts;
    private TextView tvFollowing;
    private TextView tvFollowers;
    private TextView tvLogout;

    private LinearLayout llBomb;
    private LinearLayout llPosts;
    private LinearLayout llFollowing;
    private LinearLayout llFollowers;

    private TextView tvNotification;
    private TextView tvClearCache;
    private TextView tvFeedback;
    private TextView tvAbout;

    private ImageView imgUserHeader;
    private ImageView imgUserHeaderModify;
    private ImageView imgUserNameModify;
    private TextView tvUserName;
    private LevelTextView tvUserLevel;
    private ProgressBar progressBarLevel;
    private Button btnWithdraw;

    /**
     * The collector may clear this soft reference under memory pressure as well as onDestroy;
     * either way callbacks then skip their UI work, and the next holdSelfReference call makes a
     * new one.
     */
    public SoftReference<UserAccountActivity> activityRef;
    /**
     * The user shown on screen; it starts as the facade's currentUser, is replaced by loadUser
     * results, and is reread from currentUser when the rename or withdraw dialog closes.
     */
    UserModel userModel;

    /**
     * Sent as the "type" extra to FollowingAndFollowersActivity: 1 opens the following list, 2 the
     * followers list.
     */
    private final int typeFollowing = 1;
    private final int typeFollowers = 2;

    @Override
    protected void onDestroy() {
        // Callbacks of requests still pending find no activity and leave the destroyed screen alone.
        activityRef = null;
        super.onDestroy();
    }

    // Request callbacks only touch the UI while this soft self reference is still set.
    public UserAccountActivity holdSelfReference() {
        // A new reference is made only when none exists or the old one was cleared, so repeated
        // calls reuse the same object and return this activity.
        if (activityRef == null || activityRef.get() == null) {
            activityRef = new SoftReference<>(this);
        }
        return activityRef.get();
    }

    /**
     * First step of an avatar change: it uploads the local file at fileUrl and passes the returned
     * URL to updateUserPicture. The loading dialog opened in beginRequest stays up across both
     * requests; the upload failure handler or either outcome of the profile update closes it.
     */
    private void uploadHeadImage(String fileUrl) {
        this.holdSelfReference();
        GameVideoFacade.shareInstance().uploadFile(fileUrl, new DataRequestListener.ProgressListener() {
                    public void uploadSuccess(final String url) {
                        Log.e("user", "upload user head image success:" + url);
                        UserAccountActivity activity = activityRef != null ? activityRef.get() : null;
                        if (activity != null) {
                            updateUserPicture(url);
                        }
                    }

                    @Override
                    public void progress(int progress) {

                    }

                    @Override
                    public void beginRequest() {
                        DialogUtils.showLoadingDialog(UserAccountActivity.this);
                    }

                    // A failed upload ends the chain here, so no profile update is sent and the
                    // old avatar stays.
                    @Override
                    public void failed(final GameVideoException e) {
                        Log.e("user", "upload user head image failed:" + e.getMessage());
                        UserAccountActivity activity = activityRef != null ? activityRef.get() : null;
                        if (activity != null) {
                            Snackbar.make(imgUserHeader, getString(R.string.account_modify_image_failed), Snackbar.LENGTH_SHORT).show();
                            DialogUtils.dismissLoadingDialog();
                        }
                    }

                    // The facade delivers the payload as Object; it is cast to the uploaded file's
                    // URL string and handled in uploadSuccess.
                    @Override
                    public void success(Object o) {
                        uploadSuccess((String) o);
                    }

                }
        );
    }

    /**
     * Builds a request model that carries only the id, third id and token from the facade's
     * currentUser plus the new picture URL, leaving every other field unset; currentUser must be
     * non-null here.
     */
    private void updateUserPicture(final String pictureUrl) {
        this.holdSelfReference();
        UserModel model = new UserModel();
        model.setId(GameVideoFacade.shareInstance().currentUser.getId());
        model.setThirdId(GameVideoFacade.shareInstance().currentUser.getThirdId());
        model.setToken(GameVideoFacade.shareInstance().currentUser.getToken());
        model.setPictureUrl(pictureUrl);

        GameVideoFacade.shareInstance().updateUserInfo(model, new DataRequestListener.DataListener() {
            public void updateSuccess(final UserModel user) {
                Log.e("user", "update user success:" + user.getPictureUrl());
                UserAccountActivity activity = activityRef != null ? activityRef.get() : null;
                if (activity != null) {
                    DialogUtils.dismissLoadingDialog();
                    // Loads the URL this method was given, not the one echoed back in user, and
                    // draws it circle-cropped into the header view found through the live
                    // activity.
                    Glide.with(activity).load(pictureUrl).apply(new RequestOptions().circleCrop()).into((ImageView) activity.findViewById(R.id.img_user_header));
                }
            }

            // Left empty because the loading dialog opened by the upload step is still showing.
            @Override
            public void beginRequest() {

            }

            @Override
            public void failed(final GameVideoException e) {
                Log.e("user", "update user failed:" + e.getMessage());
                UserAccountActivity activity = activityRef != null ? activityRef.get() : null;
                if (activity != null) {
                    DialogUtils.dismissLoadingDialog();
                    Snackbar.make(imgUserHeader, getString(R.string.account_modify_image_failed), Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void success(Object o) {
                updateSuccess((UserModel) o);
            }
        });
    }

    /**
     * Must run after setContentView because every view comes from activity_user_account. The bonus
     * figure gets a typeface loaded from the app's assets.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        tvBonus = findViewById(R.id.tv_bonus);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/BangBangBonus-Regular.ttf");
        tvBonus.setTypeface(typeface);
        tvBomb = findViewById(R.id.tv_bomb);
        tvPosts = findViewById(R.id.tv_posts);
        tvFollowing = findViewById(R.id.tv_following);
        tvFollowers = findViewById(R.id.tv_followers);
        tvLogout = findViewById(R.id.tv_logout);
        llBomb = findViewById(R.id.ll_bomb);
        llPosts = findViewById(R.id.ll_posts);
        llFollowing = findViewById(R.id.ll_following);
        llFollowers = findViewById(R.id.ll_followers);
        tvNotification = findViewById(R.id.tv_notification);
        tvClearCache = findViewById(R.id.tv_clear_cache);
        tvFeedback = findViewById(R.id.tv_feedback);
        tvAbout = findViewById(R.id.tv_about);
        imgUserHeader = findViewById(R.id.img_user_header);
        imgUserHeaderModify = findViewById(R.id.img_user_header_modify);
        imgUserNameModify = findViewById(R.id.img_user_name_modify);
        tvUserName = findViewById(R.id.tv_user_name);
        tvUserLevel = findViewById(R.id.tv_user_level);
        progressBarLevel = findViewById(R.id.progress_bar_level);
        btnWithdraw = findViewById(R.id.btn_withdraw);

        // Only these rows get clicks here; the remaining controls are wired in bindUserInfo.
        tvNotification.setOnClickListener(this);
        tvClearCache.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
    }

    /**
     * Copies userModel into the views and reveals the level bar, edit icons and withdraw button,
     * so userModel must be set. Money uses two decimals with comma grouping: a balance of 1234.5
     * shows as "$1,234.50" and 0 as "$0.00". Counts are whole numbers, so 1234567 shows as
     * "1,234,567".
     */
    private void bindUserInfo() {
        DecimalFormat moneyFormat = new DecimalFormat(",##0.00");
        final DecimalFormat countFormat = new DecimalFormat(",##0");
        tvBonus.setText("$" + moneyFormat.format(userModel.getBalance()));
        tvBomb.setText(countFormat.format(userModel.getBombValue()));
        tvPosts.setText(countFormat.format(userModel.getTotalVideoCount()));
        tvFollowing.setText(countFormat.format(userModel.getFollowingCount()));
        tvFollowers.setText(countFormat.format(userModel.getFansCount()));
        tvUserName.setText(userModel.getName() + "");
        // The level goes both to setLevel and into the text; for example, level 7 reads "Lv.7".
        tvUserLevel.setLevel(userModel.getUserLevel());
        tvUserLevel.setText("Lv." + userModel.getUserLevel());
        // The XP percent is passed unscaled, so it fills the bar relative to the maximum the bar
        // has in the layout.
        progressBarLevel.setProgress(userModel.getXpPercent());
        progressBarLevel.setVisibility(View.VISIBLE);
        imgUserHeaderModify.setVisibility(View.VISIBLE);
        imgUserNameModify.setVisibility(View.VISIBLE);
        btnWithdraw.setVisibility(View.VISIBLE);

        // Glide crops the avatar to a circle, the same treatment updateUserPicture applies after a
        // change.
        Glide.with(this).load(userModel.getPictureUrl()).apply(new RequestOptions().circleCrop()).into(imgUserHeader);
        // Attached here rather than in initViews so these actions, some of which read userModel,
        // become clickable only after a user is bound.
        llBomb.setOnClickListener(this);
        llPosts.setOnClickListener(this);
        llFollowing.setOnClickListener(this);
        llFollowers.setOnClickListener(this);
        imgUserHeaderModify.setOnClickListener(this);
        imgUserNameModify.setOnClickListener(this);
        btnWithdraw.setOnClickListener(this);
    }

    /**
     * Offers the camera or the album as the avatar source. Each choice dismisses the picker, then
     * either opens its source at once when the permissions are held or requests them with its own
     * code (2 for the camera, 1 for the album), which onRequestPermissionsResult maps back to
     * openCamera or openAlbum.
     */
    private void showHeaderDialog() {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_content_modify_header, null);
        TextView tvTakePhoto = contentView.findViewById(R.id.tv_take_photo);
        TextView tvAlbums = contentView.findViewById(R.id.tv_albums);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_modify_head_title))
                .setView(contentView).setNegativeButton(getString(R.string.button_negative), null).show();

        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                // The camera path needs both CAMERA and WRITE_EXTERNAL_STORAGE; if either is
                // missing, it asks for the camera plus read and write storage.
                if (ContextCompat.checkSelfPermission(UserAccountActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(UserAccountActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UserAccountActivity.this,
                            new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 2);
                } else {
                    openCamera();
                }
            }

        });

        tvAlbums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                // The album path checks only read access but asks for read and write storage
                // together.
                if (ContextCompat.checkSelfPermission(UserAccountActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UserAccountActivity.this,
                            new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    openAlbum();
                }
            }
        });
    }

    /**
     * The pickers are started through the CropImageUtils singleton with this activity, and
     * onActivityResult passes results back to the same singleton.
     */
    private void openAlbum() {
        CropImageUtils.getInstance().openAlbum(this);
    }

    private void openCamera() {
        CropImageUtils.getInstance().takePhoto(this);
    }

    /**
     * Logs the cache size before clearing. Only that size lookup sits in try/catch, so a failure
     * there is printed and the clear still runs; the snackbar appears right after clearAllCache
     * returns.
     */
    private void clearCache() {
        try {
            Log.d("settings", "cacheSize:" + FileUtils.getCacheSize(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        FileUtils.clearAllCache(getApplicationContext());
        Snackbar.make(tvClearCache, getString(R.string.cache_cleared), Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Refreshes the user through loadUserDetail. On success the result replaces userModel and the
     * screen is rebound if the activity is still alive. A failure is only logged, so whatever was
     * bound before stays on screen.
     */
    private void loadUser() {
        this.holdSelfReference();
        GameVideoFacade.shareInstance().loadUserDetail(new DataRequestListener.DataListener() {
            public void loadSuccess(UserModel detail) {
                Log.e("uer", "load User success");
                UserAccountActivity activity = activityRef != null ? activityRef.get() : null;
                if (activity != null) {
                    userModel = detail;
                    bindUserInfo();
                }
            }

            @Override
            public void beginRequest() {

            }

            @Override
            public void failed(final GameVideoException e) {
                Log.e("uer", "load User Failed:" + e.getMessage());
            }

            @Override
            public void success(Object o) {
                loadSuccess((UserModel) o);
            }
        });
    }

    /**
     * Logs out through the facade with the loading dialog shown from beginRequest. Success closes
     * the dialog and goes home; failure closes it and shows an error snackbar anchored on the
     * logout row.
     */
    private void logout() {
        this.holdSelfReference();
        GameVideoFacade.shareInstance().logout(new DataRequestListener.DataListener() {
            public void logoutSuccess(String message) {
                UserAccountActivity activity = activityRef != null ? activityRef.get() : null;
                if (activity != null) {
                    DialogUtils.dismissLoadingDialog();
                    navigateToHome();
                }
            }

            @Override
            public void beginRequest() {
                DialogUtils.showLoadingDialog(UserAccountActivity.this);
            }

            @Override
            public void failed(final GameVideoException e) {
                UserAccountActivity activity = activityRef != null ? activityRef.get() : null;
                if (activity != null) {
                    DialogUtils.dismissLoadingDialog();
                    Snackbar.make(tvLogout, getString(R.string.account_logout_error), Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void success(Object o) {
                logoutSuccess((String)o);
            }
        });
    }

    /**
     * Follows the same flow as logout with the delete request and its own error text; it runs only
     * from the positive button of the confirmation dialog in onOptionsItemSelected.
     */
    private void deleteAccount() {
        this.holdSelfReference();
        GameVideoFacade.shareInstance().deleteAccount(new DataRequestListener.DataListener() {
            public void deleteSuccess(String message) {
                UserAccountActivity activity = activityRef != null ? activityRef.get() : null;
                if (activity != null) {
                    DialogUtils.dismissLoadingDialog();
                    navigateToHome();
                }
            }

            @Override
            public void beginRequest() {
                DialogUtils.showLoadingDialog(UserAccountActivity.this);
            }

            @Override
            public void failed(final GameVideoException e) {
                UserAccountActivity activity = activityRef != null ? activityRef.get() : null;
                if (activity != null) {
                    DialogUtils.dismissLoadingDialog();
                    Snackbar.make(tvLogout, getString(R.string.account_delete_account_error), Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void success(Object o) {
                deleteSuccess((String)o);
            }
        });
    }

    /**
     * Broadcasts the com.norbelor.game.logout action to registered receivers, then starts
     * HomeActivity with FLAG_ACTIVITY_CLEAR_TOP. If HomeActivity is already in the task, every
     * activity above it, this one included, is finished.
     */
    private void navigateToHome() {
        sendBroadcast(new Intent("com.norbelor.game.logout"));
        Intent intent = new Intent(UserAccountActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Hands every result to CropImageUtils. Both crop callbacks pass their uri to cropPicture, and
     * the final image path from onImageReady starts the upload chain in uploadHeadImage.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CropImageUtils.getInstance().onActivityResult(this, requestCode, resultCode, data, new CropImageUtils.OnResultListener() {
            @Override
            public void onCropStart(String uri) {
                CropImageUtils.getInstance().cropPicture(UserAccountActivity.this, uri);
            }

            @Override
            public void onCropEnd(String uri) {
                CropImageUtils.getInstance().cropPicture(UserAccountActivity.this, uri);
            }

            @Override
            public void onImageReady(String imagePath) {
                uploadHeadImage(imagePath);
            }
        });
    }

    /**
     * Dispatches by view id. The bomb row reads userModel, which is set whenever that listener
     * exists because bindUserInfo attaches it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_bomb:
                new MyBombsDialog(UserAccountActivity.this, userModel.getBombValue()).show();
                break;
            case R.id.ll_posts:
                startActivity(new Intent(UserAccountActivity.this, MyPostsActivity.class));
                break;
            case R.id.ll_following:
                Intent intent = new Intent(UserAccountActivity.this, FollowingAndFollowersActivity.class);
                intent.putExtra("type", typeFollowing);
                startActivity(intent);
                break;
            case R.id.ll_followers:
                Intent followersIntent = new Intent(UserAccountActivity.this, FollowingAndFollowersActivity.class);
                followersIntent.putExtra("type", typeFollowers);
                startActivity(followersIntent);
                break;
            case R.id.tv_notification:
                startActivity(new Intent(UserAccountActivity.this, NotificationSettings.class));
                break;
            case R.id.tv_clear_cache:
                clearCache();
                break;
            case R.id.tv_feedback:
                startActivity(new Intent(UserAccountActivity.this, FeedbackActivity.class));
                break;
            case R.id.tv_about:
                startActivity(new Intent(UserAccountActivity.this, AboutActivity.class));
                break;
            case R.id.tv_logout:
                logout();
                break;
            case R.id.img_user_header_modify:
                showHeaderDialog();
                break;
            case R.id.img_user_name_modify:
                ModifyUserNameDialog renameDialog = new ModifyUserNameDialog(UserAccountActivity.this);
                renameDialog.show();
                // Registering after show() still works because the listener fires on dismissal. On
                // close, whether or not the name changed, userModel is reread from the facade's
                // currentUser and the screen is rebound.
                renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        userModel = GameVideoFacade.shareInstance().currentUser;
                        bindUserInfo();
                    }
                });
                break;
            case R.id.btn_withdraw:
                WithdrawDialog dialog = new WithdrawDialog(UserAccountActivity.this);
                // Registered before show(); closing rereads currentUser and rebinds, so any change
                // made to it, such as a new balance, appears on screen.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        userModel = GameVideoFacade.shareInstance().currentUser;
                        bindUserInfo();
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Views are set up before the user check, and the activity finishes when the facade has no
     * currentUser.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account);
        setupWindow();
        initViews();
        userModel = GameVideoFacade.shareInstance().currentUser;
        // finish() only schedules the close, so onCreate still returns normally.
        if (userModel == null) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account, menu);
        return true;
    }

    /**
     * The up arrow finishes the screen. Delete account only asks for confirmation here, and
     * deleteAccount runs from the positive button; other items fall through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_delete_account) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.account_delete_account_dialog_message))
                    .setPositiveButton(getString(R.string.account_delete_account_dialog_positive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteAccount();
                        }
                    }).setNegativeButton(getString(R.string.button_negative), null).show();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Only grantResults[0] is checked, which is CAMERA for code 2 and READ_EXTERNAL_STORAGE for
     * code 1. A denied or empty result leaves the picker closed without any message, and the super
     * call runs after the picker has been opened.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum();
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Binds the current userModel first so the screen fills at once, then refreshes through
     * loadUser, whose success rebinds. This runs on every return to the screen, so values changed
     * elsewhere are picked up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bindUserInfo();
        if (userModel != null) {
            loadUser();
        }
    }
}
