/*
 * Shows one video with its details, an embedded player and a two-page pager of related videos and
 * comments. onCreate takes the video model from GameVideoFacade's extras and the start position
 * and flags from the Intent, shows the loading screen and calls loadVideoDetail(false); on success
 * that binds the header views, prepares the player and builds the pager. When the player finishes
 * a video, the page switches to the player's current video and reloads with loadVideoDetail(true),
 * which refreshes the existing fragments instead. The fields playPosition, playerWasPaused,
 * pausedForComments and wasPaused are shared between onPause, onResume, the comment dialog
 * callbacks and onDestroy to decide whether playback resumes and what is stored in AppSettings.
 * The login receiver lives from onCreate to onDestroy, while the network and destroyed receivers
 * are registered in onResume and removed in onPause.
 */
package com.norbelor.game.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norbelor.game.R;
import com.norbelor.game.activity.base.BaseActivity;
import com.norbelor.game.activity.helper.ActivityJumpHelper;
import com.norbelor.game.application.AppSettings;
import com.norbelor.game.data.DataFromEnum;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.ChallengeModel;
import com.norbelor.game.data.entity.TagModel;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.util.DataUtil;
import com.norbelor.game.util.DimenUtils;
import com.norbelor.game.util.ShareUtils;
import com.norbelor.game.util.StringUtils;
import com.norbelor.game.view.dialog.BombTipDialog;
import com.norbelor.game.view.dialog.CommentsSendDialog;
import com.norbelor.game.view.fragment.LoadMoreFragment;
import com.norbelor.game.view.fragment.VideoCommentsFragment;
import com.norbelor.game.view.fragment.VideoRelatedFragment;
import com.norbelor.game.view.widget.AnomalyTextViewGrounp;
import com.norbelor.game.view.widget.AnomalyTextview;
import com.norbelor.game.view.widget.ImageViewEx;
import com.norbelor.game.view.widget.LoadingLayout;
import com.norbelor.game.view.widget.NoScrollViewPager;
import com.norbelor.game.view.widget.RankingTextView;
import com.norbelor.sdk.videoplayer.HolaCustomPlayer;
import com.norbelor.sdk.videoplayer.JZVideoPlayer;
import com.norbelor.sdk.videoplayer.JZVideoPlayerManager;
import com.norbelor.sdk.videoplayer.NetWorkStateReceiver;
import com.norbelor.sdk.videoplayer.PlayerExternalListener;
import com.norbelor.sdk.videoplayer.VideoBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles clicks for its own views in onClick, which tells them apart by comparing the clicked
 * view with the stored view fields.
 */
public class VideoPlayerActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = VideoPlayerActivity.class.getSimpleName();

	private RelativeLayout rootLayout;
	private SwipeRefreshLayout swipeRefreshLayout;
	private LoadingLayout loadingLayout;
	private RelativeLayout challengeLayout;
	private TextView commentsTextView;
	private HolaCustomPlayer videoPlayer;
	private TextView titleView;
	private TextView authorNameView;
	private ImageViewEx authorHeadView;
	private TextView challengeTitleView;
	private ImageView challengeCoverView;
	private ImageView bangClickView;
	private TextView bangCountView;
	private ImageView bangIconView;
	private RankingTextView rankingView;
	private TextView uploadTimeView;
	private AnomalyTextViewGrounp tagsLayout;
	private AnomalyTextview relatedTab;
	private AnomalyTextview commentsTab;
	private NoScrollViewPager viewPager;

	private VideoCommentsFragment commentsFragment;
	private VideoRelatedFragment relatedFragment;
	private Dialog loadingDialog;
	/**
	 * The current video; replaced by each loaded detail and, after a completion, by the player's
	 * current video converted through toVideoModel.
	 */
	private VideoModel video;

	private String playerUrl = "";
	/**
	 * Set in onPause and when the comment dialog opens; read by onDismissed, onResume and
	 * onDestroy.
	 */
	private boolean playerWasPaused;
	private boolean pausedForComments = false; // whether we paused when the comments dialog was shown
	/**
	 * onCreate replaces this with the "action.videoplayer.from" Intent extra before setupViewPager
	 * hands it to the related fragment.
	 */
	private DataFromEnum.VideoRelative relativeFrom = new DataFromEnum.VideoRelative(
			DataFromEnum.RELATED);
	/**
	 * Starts from the Intent and is cleared in onCompletion; onDestroy compares it with
	 * initialTop1, which keeps the starting value.
	 */
	private boolean isTop1 = false;
	/**
	 * Start offset from the Intent, overwritten in onPause and passed to the player on every
	 * playVideo call, so a rebuilt player starts where the last one stopped.
	 */
	private long playPosition = 0;
	private boolean initialTop1 = false;
	private NetWorkStateReceiver netWorkStateReceiver;
	private LoginReceiver loginReceiver;
	private VideoPlayerDestroyedReceiver videoPlayerDestroyedReceiver;
	/**
	 * True only between onPause and the next onResume, so the first onResume after onCreate never
	 * resumes playback itself.
	 */
	private boolean wasPaused;

	/**
	 * Pages come from a fixed list: setupViewPager puts the related fragment at 0 and the comments
	 * fragment at 1, the indices onClick and onPageSelected rely on.
	 */
	private class CommentsAndRelatedAdaper extends FragmentPagerAdapter {

		private List<Fragment> fragments;

        public CommentsAndRelatedAdaper(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// A null list gives zero pages instead of an exception.
			return fragments == null ? 0 : fragments.size();
		}
	}

	//Activity关闭通知
    private class VideoPlayerDestroyedReceiver extends BroadcastReceiver {
        /**
         * Restarts playback with startNow true when the local
         * "action.VideoPlayerActivity.Destroyed" broadcast arrives, which can only happen between
         * onResume and onPause.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!VideoPlayerActivity.this.isFinishing()) {
                if (VideoPlayerActivity.this.videoPlayer != null) {
                    playVideo(true);
                }
            }
        }
    }

	//登录成功的广播
    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // After a login broadcast the detail of the current video is fetched again to learn
            // whether this user has already bombed it; failures are ignored and the UI is only
            // ever switched to the bombed state here.
            if (!VideoPlayerActivity.this.isFinishing()) {
                GameVideoFacade.shareInstance().loadingVideoDetail(VideoPlayerActivity.this.video, new DataRequestListener.DataListener<VideoModel>() {
                    @Override
                    public void success(VideoModel result) {
                        onLoginVideoLoaded(result);
                    }

                    @Override
                    public void failed(GameVideoException error) {

                    }

                    @Override
                    public void beginRequest() {

                    }

                    public void onLoginVideoLoaded(VideoModel video) {
                        if (!VideoPlayerActivity.this.isFinishing()) {
                            //登录之后, 判断当前视频是否被轰
                            if (video.getIsBombed() == 1) {
                                bangClickView.setImageResource(R.drawable.videoplayer_bang_bg);
                                bangIconView.setSelected(true);
                                videoPlayer.externalRefreshBangUi(false);
                            }
                        }
                    }
                });
            }
        }
    }

	/**
	 * Copies only id, title, URLs and cover, with the player URL going into previewUrl; user,
	 * challenge, tags and bomb state stay unset until loadVideoDetail replaces the model.
	 */
	private VideoModel toVideoModel(VideoBean bean) {
		if (bean == null) {
			return null;
		}
		VideoModel video = new VideoModel();
		video.setId(bean.getId());
		video.setTitle(bean.getTitle());
		video.setPreviewUrl(bean.getPlayerUrl());
		video.setDownloadUrl(bean.getDownloadUrl());
		video.setCover(bean.getCover());
		return video;
	}

	private VideoBean toVideoBean(VideoModel video) {
		if (video == null) {
			return null;
		}
		VideoBean bean = new VideoBean();
		bean.setId(video.getId());
		bean.setTitle(video.getTitle());
		// TextUtils.isEmpty treats null and "" alike, so a video without a preview URL plays its
		// download URL.
		if (TextUtils.isEmpty(video.getPreviewUrl())) {
			bean.setPlayerUrl(video.getDownloadUrl());
		} else {
			bean.setPlayerUrl(video.getPreviewUrl());
		}
		bean.setDownloadUrl(video.getDownloadUrl());
		bean.setCover(video.getCover());
		return bean;
	}

	/**
	 * Delta is server time minus upload time in milliseconds, cut down by integer division:
	 * 90,000,000 ms gives 1 day and the date text, 5,400,000 ms gives 1 hour, 150,000 ms gives 2
	 * minutes, and anything under 60,000 ms, including any negative delta, falls to the
	 * current-time text.
	 */
	private String formatUploadTime(long uploadTime, long serverTime) {
		Date server = new Date(serverTime);
		Date upload = new Date(uploadTime);
		long delta = server.getTime() - upload.getTime();
		int days = (int) (delta / (24 * 60 * 60 * 1000));
		String timeValue = null;
		if (days > 0) {
			timeValue = getString(R.string.videoplayer_video_upload_time,
					DataUtil.formatDate(upload.getTime()));
		} else if (days == 0) {
			int hours = (int) (delta / (60 * 60 * 1000));
			if (hours > 0) {
				timeValue = getString(
						R.string.videoplayer_video_upload_time_hours, hours);
			} else if (hours == 0) {
				int minutes = (int) (delta / (60 * 1000));
				if (minutes > 0) {
					timeValue = getString(
							R.string.videoplayer_video_upload_time_minutes,
							minutes);
				} else {
					timeValue = getString(R.string.videoplayer_video_upload_current_time);
				}
			} else {
				timeValue = getString(R.string.videoplayer_video_upload_current_time);
			}
		} else {
			timeValue = getString(R.string.videoplayer_video_upload_current_time);
		}
		return timeValue;
	}

	private void openTag(TagModel tagModel) {
		if (tagModel != null) {
            Intent intent = new Intent(this, TagActivity.class);
            // The tag is handed over through GameVideoFacade.putExtra under "action_to_tag" rather
            // than as an Intent extra.
            GameVideoFacade.shareInstance().putExtra("action_to_tag", tagModel);
            startActivity(intent);
		}
	}

	/**
	 * Colors are reused in order by showTags, one per tag, wrapping around after the last.
	 */
	private String[] tagColors = { "#ffefd85d", "#ff87c3f2", "#ffafafff",
			"#ffe880dc", "#ffe8a66b" };

	/**
	 * Replaces the whole content area with the error message; the retry runnable set in onCreate
	 * starts loading again from there.
	 */
	private void showLoadError(String msg) {
		rootLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingLayout.showErrorMessage(msg);
	}

	private void showTags(List<TagModel> tags) {
		// Old tag views are removed first, so rebinding after a completion does not stack tags;
		// null or empty input leaves the layout empty.
		tagsLayout.removeAllViews();
		if (tags == null || tags.size() <= 0) {
			return;
		}
        ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mlp.leftMargin = DimenUtils.dpToPx(this, 2.0F);
		mlp.rightMargin = DimenUtils.dpToPx(this, 2.0F);
		for (int i = 0; i < tags.size(); i++) {
			// Same as i % tagColors.length for every non-negative i; with five colors, tag 7 gets
			// color 2.
			int colorIndex = i >= tagColors.length ? (i % tagColors.length)
					: i;
			String color = tagColors[colorIndex];
			AnomalyTextview tagView = new AnomalyTextview(this);
			tagView.setText(tags.get(i).realmGet$title());
			tagView.setTextColor(color);
			tagView.setStrokeColor(color);
			tagView.setStrokeWidth(1.0F);
			tagView.setTextSize(12.0F);
			tagView.setPaddingH(5.0F);
			// The model stored as the view tag is what the click listener reads back to open the
			// tag page.
			tagView.setTag(tags.get(i));
			tagsLayout.addView(tagView, mlp);
			tagView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TagModel tagModel = (TagModel) v.getTag();
					openTag(tagModel);
				}
			});
		}
	}

	private void playVideo(boolean startNow) {
		//---从上一次记录的位置播放
        videoPlayer.setPlayPosition(playPosition);
        // startNow is false on the first detail load and true when playback is rebuilt from
        // onResume or the destroyed receiver.
        videoPlayer.setVideoUp(toVideoBean(video), startNow);
        //---设置分享/轰的外部回调
        videoPlayer.setPlayExternalListener(new PlayerExternalListener() {
			// The listener is set again on every call, so its callbacks always read the current
			// video field.
			@Override
			public void onShare() {
				ShareUtils.shareVideo(VideoPlayerActivity.this, video);
			}

			@Override
			public void onCompletion() {
				// The player's current video can be the next video chosen from the related list,
				// so the page follows whatever the player moved on to.
				if (videoPlayer != null) {
					video = toVideoModel(videoPlayer.getCurrentVideo());
				}
				// Clearing the flag makes onDestroy store -1 instead of the live position.
				isTop1 = false;
				loadVideoDetail(true);
			}

			@Override
			public void onBang() {
				bangVideo();
			}
		});
	}

	private List<VideoBean> toVideoBeans(List<VideoModel> videos) {
		List<VideoBean> beans = null;
		// Returns null, not an empty list, for null or empty input; null models are skipped, so
		// the result can be shorter than the input.
		if (videos != null && videos.size() > 0) {
			beans = new ArrayList<>(videos.size());
			for (VideoModel video : videos) {
				VideoBean bean = toVideoBean(video);
				if (bean != null) {
					beans.add(bean);
				}
			}
		}
		return beans;
	}

	/**
	 * afterCompletion is true only for the reload after a video completes. In that case a failure shows
	 * no error screen, so the finished player stays visible; a success only refreshes the existing
	 * fragments instead of restarting playback and rebuilding the pager.
	 */
	private void loadVideoDetail(final boolean afterCompletion) {
		GameVideoFacade.shareInstance().loadingVideoDetail(this.video, new DataRequestListener.DataListener<VideoModel>() {

            @Override
			public void success(VideoModel result) {
				onVideoLoaded(result);
			}

			@Override
			public void failed(GameVideoException error) {
				// Callbacks can arrive after the activity is closing, so every UI change is
				// guarded by isFinishing.
				if (!isFinishing()) {
					swipeRefreshLayout.setRefreshing(false);
					if (!afterCompletion) {
						// 网络错误
						if (error.code == GameVideoException.NETWORK_ERROR) {
							// Error text depends on the failure: network errors get their own
							// message, all others the empty-load message.
							showLoadError(getString(R.string.network_error));
						} else {
							showLoadError(getString(R.string.load_empty));
						}
					}

				}
			}

			@Override
			public void beginRequest() {
			}

            // A null result shows the empty error even when afterCompletion is true, unlike the
            // failed path.
            public void onVideoLoaded(VideoModel video) {
                if (!isFinishing()) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (video != null) {
                        showContent();
                        // The field is replaced before bindVideoInfo and updateBangState because
                        // both read it instead of taking a parameter.
                        VideoPlayerActivity.this.video =video;
                        bindVideoInfo();
                        updateBangState();
                        if (afterCompletion) {
                            refreshFragments();
                        } else {
                            playVideo(false);
                            setupViewPager();
                        }
                    } else {
                        showLoadError(getString(R.string.load_empty));
                    }
                }
            }
        });
	}

	/**
	 * The tip dialog appears only while the AppSettings bomb-tip flag is set.
	 */
	private void showBombTipIfNeeded() {
		if (AppSettings.getBombTip(this)) {
			BombTipDialog tipDialog = new BombTipDialog(this);
			tipDialog.show();
		}
	}

	private void setupViewPager() {
		// Builds fresh fragments each time; it runs only from the non-completion load path, while
		// completions go through refreshFragments.
		viewPager = (NoScrollViewPager) findViewById(R.id.videoplayer_viewpager);
		List<Fragment> fragments = new ArrayList<>();
		relatedFragment = new VideoRelatedFragment();
		relatedFragment.setVideo(video);
		relatedFragment.setRelative(relativeFrom);
        fragments.add(relatedFragment);
        //---评论Fragment
        commentsFragment = new VideoCommentsFragment();
        commentsFragment.setVideo(video);
        fragments.add(commentsFragment);
        CommentsAndRelatedAdaper adaper = new CommentsAndRelatedAdaper(
                getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adaper);
        //---接口用于监听相关视频的数据的更新
        //取相关视频的第一个视频, 设置为播放器的下一个视频
        relatedFragment.setDataListener(new LoadMoreFragment.LoadDataListener<VideoModel>() {
            @Override
            public void onDataLoaded(List<VideoModel> items, int page) {
                if (!isFinishing()) {
                    List<VideoBean> videoBean = toVideoBeans(items);
                    if (videoPlayer != null && videoBean != null && videoBean.size() > 0) {
                        VideoBean nextVideo = videoBean.get(0);
                        videoPlayer.setNextVideo(nextVideo);
                    }
                }
            }
        });
        //---评论和相关视频viewpage切换
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab styles in step with the page, including page changes made by
                // setCurrentItem in onClick.
                if (position == 0) {
                    relatedTab.setActive();
                    commentsTab.setDimmed();
                } else if (position == 1) {
                    commentsTab.setActive();
                    relatedTab.setDimmed();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
	}

	private void bindVideoInfo() {
		// Does nothing when there is no video; the same views are rebound after each completion,
		// so every branch sets or clears its view.
		if (video != null) {
			// Clears any draft comment left from the previous video.
			commentsTextView.setText("");

			// One options object serves both the author avatar and the challenge cover.
			RequestOptions options = new RequestOptions();
			options.error(R.drawable.ic_image_white_36dp)
					.placeholder(R.drawable.ic_image_white_36dp).centerCrop()
					.dontAnimate().dontTransform();
			titleView.setText(video.getTitle());
			UserModel user = video.getUser();
			if (user != null) {
				authorNameView.setText(user.getName());
				authorHeadView.setVisibility(View.VISIBLE);
                Glide.with(this).load(user.getPictureUrl()).apply(options)
                        .into(authorHeadView);
			} else {
				authorNameView.setText("");
				authorHeadView.setVisibility(View.GONE);
			}
			int rankNum = video.getRankNum();
			rankingView.setRankingNum(rankNum);
			bangCountView.setText(StringUtils.formatCount(video.getBombCount()));
			uploadTimeView
					.setText(formatUploadTime(video.getCreateDate(),
							GameVideoFacade.getServerTime()));
			ChallengeModel challenge = video.getChallenge();
			if (challenge != null) {
				Glide.with(this).load(challenge.realmGet$coverUrl()).apply(options)
						.into(challengeCoverView);
				String challengeTitle = challenge.getTitle();
				// An empty or null challenge title is replaced by the default title string before
				// formatting.
				if (TextUtils.isEmpty(challengeTitle)) {
					challengeTitle = getString(R.string.challange_default_title);
				}
				challengeTitleView.setText(getString(R.string.challange_title,
                        challengeTitle));
			} else {
				// Clearing the cover keeps a previous video's challenge image from staying on
				// screen.
				Glide.with(this).clear(challengeCoverView);
				challengeTitleView.setText("");
			}
			showTags(video.getTags());
		}
	}

	/**
	 * Reuses the fragments built by setupViewPager, pointing them at the new video and reloading;
	 * a fragment not yet created is skipped.
	 */
	private void refreshFragments() {
		if (commentsFragment != null) {
			commentsFragment.setVideo(video);
			commentsFragment.reload();
		}
		if (relatedFragment != null) {
			relatedFragment.setVideo(video);
			relatedFragment.reload();
		}
	}

	private void showCommentsDialog() {//评论dialog
		CommentsSendDialog dialog = new CommentsSendDialog(this);
		// A new dialog is made each time and prefilled from commentsTextView, which onInputText
		// keeps updated, so unsent text survives closing the dialog.
		dialog.setInitialText(commentsTextView.getText().toString());
		dialog.setVideo(video);
		dialog.setListener(new CommentsSendDialog.CommentsDialogListener() {
			@Override
			public void onShown() {
				if (videoPlayer != null) {
					// playerWasPaused is true only when the player was already paused. onDismissed resumes
					// playback only when it was not in that state and this dialog did the pausing.
					playerWasPaused = videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_PAUSE;
					videoPlayer.pauseExternal();
					pausedForComments = true;
				}
			}

			@Override
			public void onInputText(String text) {
				commentsTextView.setText(text);
			}

			@Override
			public void onSendResult(boolean success) {
				// Comments reload only after a successful send, but the loading dialog is closed
				// in both outcomes.
				if (commentsFragment != null && success) {
					commentsFragment.setVideo(video);
					commentsFragment.reload();
				}
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onDismissed() {
				// When playerWasPaused is true the player is left paused and only the flag is cleared.
				if (playerWasPaused) {
					// pausedForComments is cleared in both branches so a later onResume can resume
					// playback again.
					pausedForComments = false;
				} else if (videoPlayer != null && pausedForComments) {
					videoPlayer.startExternal();
					pausedForComments = false;
				}
			}

			@Override
			public void onSendStart() {
				showLoadingDialog();
			}
		});
		dialog.show();

	}

	private void showLoadingDialog() {
		// Created once and reused for later sends; touches outside do not close it.
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, R.style.wait_dialog);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.show();
	}

	private void bangVideo() {
		// Also reached from the player's onBang callback, so the login check is repeated here.
		if (GameVideoFacade.shareInstance().currentUser == null) {
			ActivityJumpHelper.startLoginActivity(this);
			return;
		}
		// Only a video with bomb state 0 sends a request; an already bombed video is left as is.
		if (video.getIsBombed() == 0) {
			GameVideoFacade.shareInstance().videoAddBomb(video, new DataRequestListener.DataListener<Integer>() {
				@Override
				public void success(Integer result) {
				    onBangCountLoaded(result);
				}

				@Override
				public void failed(GameVideoException error) {
					Log.e("videoplayerActivity", "bangVideo() is failed,error is : code : " + error.code + " Message " + error.getMessage());
					if (!isFinishing()) {
						// Puts the icon back to the model's state, undoing the bombed image
						// onClick set before the request.
						updateBangState();
						if (error.code == GameVideoException.CODE_OUT_OF_BOMB) {
							Toast.makeText(getApplicationContext(),
									R.string.bang_user_not_bonus,
									Toast.LENGTH_SHORT).show();
						} else if (error.code == GameVideoException.CODE_OUT_OF_MONEY) {
							Toast.makeText(getApplicationContext(),
									R.string.bang_challenge_not_bonus,
									Toast.LENGTH_SHORT).show();
						} else if (error.code == GameVideoException.CODE_OUT_OF_DATE) {
							Toast.makeText(getApplicationContext(),
									R.string.bang_challenge_over,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.bang_failed, Toast.LENGTH_SHORT)
									.show();
						}
					}

				}

				@Override
				public void beginRequest() {

				}

                // The count shown is the one the server returned, and the model is marked bombed
                // so a second tap sends nothing.
                public void onBangCountLoaded(Integer count) {
                    if (!isFinishing()) {
                        bangCountView.setText(StringUtils.formatCount(count.intValue()));
                        video.setIsBombed(1);
                        bangClickView
                                .setImageResource(R.drawable.videoplayer_bang_bg);
                        bangIconView.setSelected(true);
                        videoPlayer.externalRefreshBangUi(false);
                    }
                }
            });
		}
	}

	/**
	 * Maps bomb state 0 and 1 to the two icon states and tells the player to match; any other
	 * value leaves the UI unchanged.
	 */
	private void updateBangState() {
		if (video.getIsBombed() == 0) {
			bangClickView
					.setImageResource(R.drawable.background_video_boom_center);
			bangIconView.setSelected(false);
			videoPlayer.externalRefreshBangUi(true);
		} else if (video.getIsBombed() == 1) {
			bangClickView.setImageResource(R.drawable.videoplayer_bang_bg);
			bangIconView.setSelected(true);
			videoPlayer.externalRefreshBangUi(false);
		}
	}

	private void openUserProfile() {
		if (video != null) {
			Intent intent = new Intent(this, UserProfileActivity.class);
			// The user is handed over through GameVideoFacade.putExtra under "user", not as an
			// Intent extra.
			GameVideoFacade.shareInstance()
					.putExtra("user", video.getUser());
			startActivity(intent);
		}
	}

	private void openChallengeDetail() {
		// Nothing opens when the video has no challenge.
		if (video != null && video.getChallenge() != null) {
			Intent intent = new Intent(this, ChallengeDetailActivity.class);
			GameVideoFacade.shareInstance()
					.putExtra(getString(R.string.key_challenge_model),
							video.getChallenge());
			startActivity(intent);
		}
	}

	/**
	 * Sets the refreshing indicator as well; both outcomes of loadVideoDetail turn it off again.
	 */
	private void showLoading() {
		rootLayout.setVisibility(View.GONE);
		loadingLayout.showLoading();
		swipeRefreshLayout.setRefreshing(true);
	}

	private void showContent() {
		loadingLayout.setVisibility(View.GONE);
		rootLayout.setVisibility(View.VISIBLE);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoplayer_layout);
        // The video comes from GameVideoFacade's extras under the key_video_model string, while
        // the other values come from Intent extras.
        video = GameVideoFacade.shareInstance().getSerializableExtra(
                getString(R.string.key_video_model));
        relativeFrom = (DataFromEnum.VideoRelative) getIntent()
                .getSerializableExtra("action.videoplayer.from");
        playPosition = getIntent().getLongExtra(
                "action.videoplayer.play.position", 0);
        isTop1 = getIntent().getBooleanExtra(
                "action.videoplayer.isTop1", false);
        // Snapshot of the starting flag, kept for onDestroy after isTop1 may have been cleared by
        // a completion.
        initialTop1 = isTop1;

        videoPlayer = (HolaCustomPlayer) findViewById(R.id.videoplayer);
        tagsLayout = (AnomalyTextViewGrounp) findViewById(R.id.videoplayer_tags_layout);
        commentsTab = (AnomalyTextview) findViewById(R.id.videoplayer_comments);
        commentsTab.setDimmed();
        relatedTab = (AnomalyTextview) findViewById(R.id.videoplayer_related);
        relatedTab.setActive();
        titleView = (TextView) findViewById(R.id.videoplayer_title);
        authorNameView = (TextView) findViewById(R.id.videoplayer_author_name);
        uploadTimeView = (TextView) findViewById(R.id.videoplayer_upload_time);
        authorHeadView = (ImageViewEx) findViewById(R.id.videoplayer_author_head);
        challengeTitleView = (TextView) findViewById(R.id.videoplayer_challange_title);
        rankingView = (RankingTextView) findViewById(R.id.videoplayer_challange_ranking_num);
        challengeCoverView = (ImageView) findViewById(R.id.videoplayer_challange_cover);
        bangClickView = (ImageView) findViewById(R.id.videoplayer_bangbang_num_click);
        bangCountView = (TextView) findViewById(R.id.videoplayer_bangbang_num_txt);
        bangIconView = (ImageView) findViewById(R.id.videoplayer_bangbang_num_icon);
        commentsTextView = (TextView) findViewById(R.id.videoplayer_comments_text);
        challengeLayout = (RelativeLayout) findViewById(R.id.videoplayer_challange_layout);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        rootLayout = (RelativeLayout) findViewById(R.id.videoplayer_root);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // Pull-to-refresh is disabled; only its refreshing indicator is used, through showLoading.
        swipeRefreshLayout.setEnabled(false);

        commentsTextView.setOnClickListener(this);
        bangClickView.setOnClickListener(this);
        relatedTab.setOnClickListener(this);
        commentsTab.setOnClickListener(this);
        commentsTab.setSelected(true);
        challengeLayout.setOnClickListener(this);
        authorHeadView.setOnClickListener(this);

        // The retry runs the same first-load path, so on success the player and pager are built as
        // on the first load.
        loadingLayout.setOnClickRetry(new Runnable() {
            @Override
            public void run() {
                showLoading();//加载中
                loadVideoDetail(false);//网络错误时,点击重试
            }
        });
        //---加载中
        showLoading();
        //---加载视频详情
        loadVideoDetail(false);
        // The tip is shown while the detail request is still running.
        showBombTipIfNeeded();

        // Unlike the other receivers, this one stays registered until onDestroy, so a login
        // finished on another screen still updates this page.
        registerLoginReceiver();
	}

    private void registerLoginReceiver() {
        loginReceiver = new LoginReceiver();
        IntentFilter filter = new IntentFilter();
        // Registered with the context, not with LocalBroadcastManager, so it listens for the
        // app-wide "com.norbelor.game.login" action.
        filter.addAction("com.norbelor.game.login");
        registerReceiver(loginReceiver, filter);
    }

    private void unregisterLoginReceiver() {
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
    }

    private void registerNetReceiver() {
        netWorkStateReceiver = new NetWorkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Paired with unregisterNetReceiver in onPause, so it is only active while the activity is
        // in front.
        registerReceiver(netWorkStateReceiver, filter);
    }

    private void unregisterNetReceiver() {
        if (netWorkStateReceiver != null) {
            unregisterReceiver(netWorkStateReceiver);
        }
    }

    private void registerDestroyedReceiver() {
        videoPlayerDestroyedReceiver = new VideoPlayerDestroyedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.VideoPlayerActivity.Destroyed");
        // Uses LocalBroadcastManager, so only broadcasts sent inside this app reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(videoPlayerDestroyedReceiver, filter);
    }

    private void unregisterDestroyedReceiver() {
        // The null check covers the case where no receiver has been registered yet.
        if (videoPlayerDestroyedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(videoPlayerDestroyedReceiver);
        }
    }

	@Override
	protected void onDestroy() {
		// Three outcomes are stored: the live position with the pause flag when both start and
		// current flags are set, -1 when a completion cleared isTop1, and -2 when the activity did
		// not start with it set.
		if (videoPlayer != null) {
			if (initialTop1) {
				long position;
				if (isTop1) {
					// The pause flag saved here is the one from onPause, which always runs before
					// onDestroy.
					position = videoPlayer.getCurrentPositionWhenPlaying();
					// playerWasPaused here holds the value captured in onPause or when the comments
					// dialog opened, since onPause always runs before onDestroy.
					AppSettings.setPreTop1IsPause(getApplicationContext(),
							playerWasPaused);
				} else {
					position = -1L;
				}
				AppSettings.setPrePositionFromVideoPlayer(getApplicationContext(),
						position);

			} else {
				AppSettings.setPrePositionFromVideoPlayer(
						getApplicationContext(), -2L);
			}
			// The player is released after its position is read, since the position comes from
			// that player.
			videoPlayer.relaseCustomPlayer(this);
			playerUrl = "";
		}

		// Only the login receiver is removed here; the other two were already removed in onPause.
		unregisterLoginReceiver();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Tab clicks move the pager to the page indices set in setupViewPager and restyle both
		// tabs at once.
		if (v == commentsTab) {
			viewPager.setCurrentItem(1);
			commentsTab.setActive();
			relatedTab.setDimmed();
		} else if (v == relatedTab) {
			viewPager.setCurrentItem(0);
			commentsTab.setDimmed();
			relatedTab.setActive();
		} else if (v == bangClickView) {
			// The icon changes to the bombed image before the login check; when the login screen
			// is opened instead, it goes back to the video's state.
			bangClickView.setImageResource(R.drawable.videoplayer_bang_bg);
			// When the user is not logged in, the login screen opens and updateBangState restores
			// the icon to the video's real state.
			if (!ActivityJumpHelper.isUserLoggedIn()) {
				ActivityJumpHelper.startLoginActivity(this);
				updateBangState();
			} else {
				bangVideo();
			}
		} else if (v == commentsTextView) {
			showCommentsDialog();
		} else if (v == challengeLayout) {
			openChallengeDetail();
		} else if (v == authorHeadView) {
			openUserProfile();
		}
	}

	@Override
	public void onBackPressed() {
		// When JZVideoPlayer.backPress() returns true the player has taken the press and the
		// activity stays open.
		if (JZVideoPlayer.backPress()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The current player is read before goOnPlayOnPause changes its state, so playerWasPaused
		// reflects the state as it was before leaving.
		JZVideoPlayer currentPlayer = JZVideoPlayerManager.getCurrentJzvd();
		// With no current player there is nothing paused, so the flag is reset to false.
		if (currentPlayer == null) {
			playerWasPaused = false;
		} else {
			playerWasPaused = currentPlayer.currentState == JZVideoPlayer.CURRENT_STATE_PAUSE;

		}
		if (videoPlayer != null) {
			// The position is saved so a player rebuilt in onResume starts from the same point.
			playPosition = videoPlayer.getCurrentPositionWhenPlaying();
		}
		unregisterNetReceiver();
		unregisterDestroyedReceiver();
		// Called after the state and position are read, because it can change the player's state.
		JZVideoPlayer.goOnPlayOnPause();

		wasPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Receivers are registered before playback resumes, mirroring their removal in onPause.
		registerNetReceiver();
        registerDestroyedReceiver();
		JZVideoPlayer.hideSystemUiForFullScreen();
		// Playback is resumed only after a real pause, when the comments dialog did not pause it
		// and the player was not already paused at onPause. This branch runs at most once per pause because
		// wasPaused is cleared below.
		if (!pausedForComments && !playerWasPaused && wasPaused) {
			// When no current player exists, a new one is built and started at playPosition;
			// otherwise the existing one simply continues.
			if (JZVideoPlayerManager.getCurrentJzvd() == null) {
				playVideo(true);
                // Checked again because the player is read back from JZVideoPlayerManager after
                // playVideo rather than assumed to be set.
                if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                    JZVideoPlayerManager.getCurrentJzvd().isPauseStateBeforePrepared = false;
                }
			} else {
				JZVideoPlayer.goOnPlayOnResume();
			}
		}
		// Cleared on every resume, so the resume branch above runs once per pause.
		wasPaused = false;
	}
}
