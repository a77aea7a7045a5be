/*
 * Gives the app one shared entry point for its server work: sign-in state, users, follows, videos,
 * challenges, tags, search, feedback, withdrawals and file uploads. Most request methods first
 * report beginRequest to the caller's DataRequestListener and check their input, or the signed-in
 * user held in currentUser. They then hand the work to NetworkCenter, parse the JSON reply into
 * model beans with JsonToBeanParser, and finish with success or failed. The signed-in user is read
 * from Realm when the instance is built, written back by login and profile refreshes, and removed
 * on logout or account deletion. Uploads are two steps: a token request to NetworkCenter, then a
 * transfer through the Qiniu UploadManager. uploadVideoFile keeps a second token in tokenModel, so
 * uploadVideoCover works only after it. A plain map, intentCache, lets screens hand objects to
 * each other through the same instance.
 */
package com.norbelor.game.data;

import android.text.TextUtils;

import com.norbelor.game.data.entity.BombsAndExperienceRulesModel;
import com.norbelor.game.data.entity.ChallengeModel;
import com.norbelor.game.data.entity.CommentModel;
import com.norbelor.game.data.entity.FeedbackModel;
import com.norbelor.game.data.entity.FileTokenModel;
import com.norbelor.game.data.entity.IncreasedBombsAndXpModel;
import com.norbelor.game.data.entity.TagModel;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.entity.UserWithDrawModel;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.data.entity.support.ChallengeAwardConfig;
import com.norbelor.game.data.entity.support.PageModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.domain.repository.network.http.HttpConstants;
import com.norbelor.game.domain.repository.network.http.NetworkCenter;
import com.norbelor.sdk.realm.RealmManager;
import com.norbelor.sdk.util.JLog;
import com.norbelor.sdk.util.JsonToBeanParser;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists; Holder builds it on the first shareInstance call. Its constructor
 * reads the stored user, so currentUser already reflects an earlier login before any request is
 * made. None of the instance fields are guarded by locks.
 */
public final class GameVideoFacade {
	/**
	 * Shared by every upload in the process and created on first use by getUploadManager, never
	 * here.
	 */
	private static UploadManager uploadManager = null;
	/**
	 * The signed-in user, or null when nobody is signed in. Guarded methods treat a null user or
	 * an empty token as "not signed in" and fail with USER_NEED_LOGIN. It is replaced by pSaveUser
	 * and cleared by deleteUser.
	 */
	public UserModel currentUser;
	/**
	 * Opened once when the singleton is built. Realm instances may only be used on the thread that
	 * opened them, so the callbacks that reach pSaveUser or deleteUser must run on that same
	 * thread.
	 */
	private Realm mRealm = RealmManager.getRealm();
	/**
	 * Holds the first token from the latest uploadVideoFile reply, for uploadVideoCover to use. It
	 * stays null until that reply arrives and is not cleared afterwards, so a later cover upload
	 * reuses the last token stored.
	 */
	private FileTokenModel tokenModel;
	/**
	 * Written only through setChallengeAwardConfig. loadingChallengeAwardConfig hands its result
	 * to the listener and does not store it here.
	 */
	private ChallengeAwardConfig challengeAwardConfig;

	/**
	 * Shared key-value store behind the put and get helpers. A key keeps its value until it is put
	 * again, and no method in this class removes entries.
	 */
	Map<String, Object> intentCache = new HashMap<String, Object>();

	/**
	 * Returns whatever server time NetworkCenter last recorded from a reply.
	 */
	public static long getServerTime() {
		return NetworkCenter.lastServerTime;
	}

	/**
	 * Private, so Holder is the only place an instance is created. It reads the stored user so an
	 * earlier login survives an app restart.
	 */
	private GameVideoFacade() {
		// 如果之前没有注销，则当前用户不为空；如果没有登录，则为空
		pReadUser();

	}

	/**
	 * Holder is initialised by the JVM only when shareInstance first touches it. That
	 * initialisation is thread-safe, so the singleton needs no explicit locking.
	 */
	private static final class Holder {
		private static final GameVideoFacade instance = new GameVideoFacade();
	}

	/**
	 * Synchronized so two uploads starting together cannot each build a manager. If
	 * HttpConstants.uploadHost is null, the default configuration is used; otherwise uploads go to
	 * that single host over plain HTTP. The choice is made once, so changing uploadHost afterwards
	 * has no effect.
	 */
	private static synchronized UploadManager getUploadManager() {
		if (uploadManager == null)
			uploadManager = HttpConstants.uploadHost == null ? new UploadManager()
					: new UploadManager(new Configuration.Builder()
							.zone(new FixedZone(new String[] { HttpConstants.uploadHost }))
							.useHttps(false).build());
		return uploadManager;
	}

	/**
	 * Only a stored user with a non-empty token counts as signed in. If no such row exists,
	 * currentUser becomes null.
	 */
	private void pReadUser() {
		currentUser = mRealm.where(UserModel.class).isNotEmpty("token")
				.findFirst();
	}

	/**
	 * The server reply may lack a token. In that case the token of the current user is copied
	 * across, so the session survives a profile refresh. Example: a getUser reply with an empty
	 * token keeps the previous one. The in-memory user is replaced before the Realm write, so a
	 * failing write still leaves currentUser updated.
	 */
	private void pSaveUser(UserModel newCurrentUser) {
		if (newCurrentUser != null
				&& this.currentUser != null
				&& TextUtils.isEmpty(newCurrentUser.realmGet$token()))
			newCurrentUser.realmSet$token(this.currentUser.realmGet$token());

		currentUser = newCurrentUser;
		// copyToRealmOrUpdate inserts a new row or overwrites the row with the same primary key.
		// It runs inside a transaction because Realm writes require one.
		mRealm.beginTransaction();
		mRealm.copyToRealmOrUpdate(newCurrentUser);
		mRealm.commitTransaction();
	}

	/**
	 * Each caller receives the same instance, so all state below is shared across screens.
	 */
	public static GameVideoFacade shareInstance() {
		return Holder.instance;
	}

	/**
	 * Uploads a cover image and blocks the calling thread until the upload ends. It returns the
	 * cover taken from result.video in the reply. A null path returns null without uploading, a
	 * non-200 status throws GameVideoException with VIDEO_ERROR, and a reply that cannot be read
	 * returns null.
	 */
	private String syncUploadCoverToQiniu(FileTokenModel coverFileToken,
			String path) throws GameVideoException {
		if (path == null)
			return null;
		ResponseInfo response = getUploadManager().syncPut(path,
				coverFileToken.key, coverFileToken.token, null);
		// Only HTTP 200 counts as success; any other code, including other 2xx codes, takes the
		// error branch.
		if (response.statusCode != 200) {
			throw new GameVideoException(GameVideoException.VIDEO_ERROR, response.error);
		} else {
			try {
				VideoModel updatedVideoModel = JsonToBeanParser.parse(
						response.response.getJSONObject("result").getJSONObject(
								"video"), VideoModel.class);
				return updatedVideoModel.getCover();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Asynchronous upload shared by uploadFile, uploadVideoCover and uploadVideoFile. It calls
	 * listener.beginRequest at once and then reports progress while the transfer runs. On HTTP 200
	 * it passes only the "result" object of the reply to success; any other status goes to failed
	 * with VIDEO_ERROR and the SDK's error text.
	 */
	private void uploadFileToQiniu(FileTokenModel token, String path,
			final DataRequestListener.ProgressListener<JSONObject> listener) {
		listener.beginRequest();
		// Only the progress handler is supplied. There are no extra parameters or MIME type, CRC
		// checking is off and there is no cancellation signal.
		UploadOptions options = new UploadOptions(null, null, false,
				new UpProgressHandler() {
					@Override
					public void progress(String key, double percent) {
						if (listener != null) {
							// The SDK reports a fraction from 0 to 1, scaled here to a whole
							// percentage. The int cast truncates, so 0.375 becomes 37.
							listener.progress((int) (100 * percent));
						}
					}
				}, null);
		getUploadManager().put(path, token.key, token.token,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject resultJSONObject) {
						if (info.statusCode == 200) {
							try {
								listener.success(resultJSONObject
										.getJSONObject("result"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							listener.failed(new GameVideoException(GameVideoException.VIDEO_ERROR,
									info.error));
						}
					}
				}, options);
	}

	/**
	 * Deletes the account on the server first. The local user record is removed only after the
	 * server confirms, so a failed request leaves the user signed in.
	 */
	public void deleteAccount(
			final DataRequestListener.DataListener<String> listener) {
		if (listener != null)
			listener.beginRequest();
		if (currentUser == null
				|| TextUtils.isEmpty(currentUser.realmGet$token())) {
			JLog.log("current user is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.USER_NEED_LOGIN));
			return;
		}
		NetworkCenter
				.deleteUser(currentUser, new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void handleSuccess(Object object) {
						// Runs before success, so a listener that checks currentUser already sees
						// null.
						deleteUser();
						if (listener != null) {
							listener.success(object.toString());
						}
					}
				});
	}

	/**
	 * 删除当前用户
	 */
	public void deleteUser() {
		// Finds the stored user by its non-empty token rather than by currentUser. If a
		// transaction is already open, it joins that transaction instead of starting a new one.
		// currentUser is cleared even when no stored row exists.
		UserModel usersToDelete = mRealm.where(UserModel.class)
				.isNotEmpty("token").findFirst();
		if (usersToDelete != null) {
			if (!mRealm.isInTransaction())
				mRealm.beginTransaction();
			usersToDelete.deleteFromRealm();
			mRealm.commitTransaction();
		}
		currentUser = null;
	}

	/**
	 * A zero videoId is rejected in the same branch as a missing login, so it is also reported as
	 * USER_NEED_LOGIN.
	 */
	public void deleteVideo(final int videoId,
			final DataRequestListener.DataListener<String> listener) {
		if (listener != null)
			listener.beginRequest();
		if (currentUser == null
				|| TextUtils.isEmpty(currentUser.realmGet$token())
				|| videoId == 0) {
			JLog.log("current user is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.USER_NEED_LOGIN));
			return;
		}
		NetworkCenter.deleteVideo(currentUser, videoId,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void handleSuccess(Object object) {
						if (listener != null)
							listener.success(object.toString());
					}
				});
	}

	/**
	 * 关注用户
	 * 
	 * @param listener
	 */
	public void following(UserModel user,
			final DataRequestListener.DataListener<String> listener) {
		if (listener != null)
			listener.beginRequest();
		if (currentUser == null
				|| TextUtils.isEmpty(currentUser.realmGet$token())) {
			JLog.log("current user is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.USER_NEED_LOGIN));
			return;
		}
		if (user == null) {
			JLog.log("following user is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.EMPTY));
			return;
		}
		NetworkCenter.followUser(currentUser, user,
				new NetworkCenter.BangbangWebApiListener() {

					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void handleSuccess(Object object) {
						if (listener != null)
							listener.success(object.toString());
					}
				});
	}

	/**
	 * 获取炸弹与经验规则
	 * 
	 * @param listener
	 */
	public void getBombsAndExperienceRules(
			final DataRequestListener.DataListener<BombsAndExperienceRulesModel> listener) {
		if (listener != null)
			listener.beginRequest();
		NetworkCenter.getActiveAward(new NetworkCenter.BangbangWebApiListener() {

			@Override
			public void handleSuccess(Object response) {
				BombsAndExperienceRulesModel data = null;
				try {
					// The reply is cast to JSONObject inside the try, so a reply of another type
					// also ends in success(null).
					data = JsonToBeanParser.parse((JSONObject) response,
							BombsAndExperienceRulesModel.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (listener != null) {
					listener.success(data);
				}
			}

			@Override
			public void handleFailed(GameVideoException e) {
				// 获取异常
				if (listener != null) {
					listener.failed(e);
				}
			}
		});
	}

	public ChallengeAwardConfig getChallengeAwardConfig() {
		return challengeAwardConfig;
	}

	/**
	 * Returns the value stored under name, cast to whatever type the caller assigns. A wrong type
	 * shows up as a ClassCastException at the caller, and a missing key gives null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getExtra(String name) {
		return (T) intentCache.get(name);
	}

	/**
	 * Reads the same map as getExtra; the different name changes nothing.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getSerializable(String name) {
		return (T) intentCache.get(name);
	}

	/**
	 * Reads the same map as getExtra and getSerializable.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getSerializableExtra(String name) {
		return (T) intentCache.get(name);
	}

	/**
	 * 增加用户的炸弹数
	 * 
	 * @param minutes
	 */
	public void increaseUserBombs(
			int minutes,
			final DataRequestListener.DataListener<IncreasedBombsAndXpModel> listener) {
		if (listener != null)
			listener.beginRequest();
		if (currentUser == null
				|| TextUtils.isEmpty(currentUser.realmGet$token())) {
			JLog.log("current user is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.USER_NEED_LOGIN));
			return;

		}
		NetworkCenter.bombUser(currentUser, minutes,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleSuccess(Object response) {
						IncreasedBombsAndXpModel data = null;
						try {
							data = JsonToBeanParser
									.parse((JSONObject) response,
											IncreasedBombsAndXpModel.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (listener != null) {
							listener.success(data);
						}
					}

					@Override
					public void handleFailed(GameVideoException e) {
						// 获取异常
						if (listener != null) {
							listener.failed(e);
						}
					}
				});
	}

	/**
	 * 加载他人用户信息
	 * 
	 * @param userModel
	 *            根据用户id去请求
	 * @param listener
	 */
	public void loadOtherUserDetail(UserModel userModel,
			final DataRequestListener.DataListener<UserModel> listener) {
		if (listener != null)
			listener.beginRequest();
		if (userModel == null || TextUtils.isEmpty(userModel.getThirdId())) {
			JLog.log("user is null || user.third id is empty");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.EMPTY));
			return;
		}
		NetworkCenter.getUserPublicInfo(currentUser, userModel,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleSuccess(Object response) {
						try {
							UserModel otherUser = JsonToBeanParser.parse(
									(JSONObject) response, UserModel.class);
							if (listener != null) {
								listener.success(otherUser);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (listener != null) {
								listener.failed(new GameVideoException(-1));
							}
						}

					}

					@Override
					public void handleFailed(GameVideoException e) {
						// 获取异常
						if (listener != null) {
							listener.failed(e);
						}
					}
				});
	}

	/**
	 * 加载当前用户详情
	 * 
	 * @param listener
	 */
	public void loadUserDetail(final DataRequestListener.DataListener<UserModel> listener) {
		if (listener != null)
			listener.beginRequest();
		if (currentUser == null
				|| TextUtils.isEmpty(currentUser.realmGet$token())) {
			JLog.log("current user is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.USER_NEED_LOGIN));
			return;
		}
		NetworkCenter.getUser(currentUser,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void handleSuccess(Object response) {
						try {
							UserModel newUser = JsonToBeanParser.parse(
									(JSONObject) response, UserModel.class);
							pSaveUser(newUser);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (listener != null) {
							listener.success(currentUser);
						}
					}
				});
	}

	/**
	 * 加载挑战奖励分成配置
	 * 
	 * @param listener
	 */
	public void loadingChallengeAwardConfig(
			final DataRequestListener.DataListener<ChallengeAwardConfig> listener) {
		if (listener != null)
			listener.beginRequest();
		NetworkCenter.getChallengeAward(new NetworkCenter.BangbangWebApiListener() {
			@Override
			public void handleFailed(GameVideoException e) {
				// 获取异常
				if (listener != null) {
					listener.failed(e);
				}
			}

			@Override
			public void handleSuccess(Object response) {
				ChallengeAwardConfig config = null;
				try {
					JSONObject json = (JSONObject) response;
					config = JsonToBeanParser.parse(json,
							ChallengeAwardConfig.class);
					JSONObject typeZeroJson = json.getJSONObject("0");
					config.setFirst(typeZeroJson.getInt("first"));
					config.setSecond(typeZeroJson.getInt("second"));
					config.setThird(typeZeroJson.getInt("third"));
					config.setOthers(typeZeroJson.getInt("others"));
					JSONObject typeOneJson = json.getJSONObject("1");
					config.setEveryBomb(typeOneJson.getDouble("everyBomb"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (listener != null) {
					listener.success(config);
				}
			}
		});
	}

	/**
	 * 获取挑战详情
	 * 
	 * @param model
	 * @param listener
	 */
	public void loadingChallengeDetail(ChallengeModel model,
			final DataRequestListener.DataListener<ChallengeModel> listener) {
		if (listener != null)
			listener.beginRequest();
		if (model == null) {
			JLog.log("challengeModel is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.EMPTY));
			return;
		}
		NetworkCenter.getChallenge(Integer.parseInt(model.realmGet$id()),
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void handleSuccess(Object response) {
						// This local variable shadows the method parameter, so the listener
						// receives the freshly parsed challenge, or null if parsing failed.
						ChallengeModel model = null;
						try {
							model = JsonToBeanParser.parse((JSONObject) response,
									ChallengeModel.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (listener != null) {
							listener.success(model);
						}
					}
				});
	}

	/**
	 * @param challenge
	 *            挑战的ID
	 * @param page
	 *            页码
	 * @param pageSize
	 *            每页数量
	 * @param listener
	 *            监听器
	 */
	public void loadingChallengeHots(int challenge, int page, int pageSize,
			final DataRequestListener.DataListener<PageModel<VideoModel>> listener) {
		if (listener != null)
			listener.beginRequest();
		NetworkCenter.loadHottestChallenges(challenge, page, pageSize,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						// 获取异常
						if (listener != null) {
							listener.failed(e);
						}
					}

					@Override
					public void handleSuccess(Object response) {
						PageModel<VideoModel> model = new PageModel<VideoModel>();
						try {
							JSONObject json = (JSONObject) response;
							JSONArray array = json.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								VideoModel videoModel = JsonToBeanParser.parse(
										array.getJSONObject(i),
										VideoModel.class);
								model.data.add(videoModel);
							}
							model.size = json.getInt("size");
							model.reachEnd = json.getBoolean("reachEnd");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (listener != null) {
							listener.success(model);
						}
					}
				});
	}

	/**
	 * @param challenge
	 *            挑战的ID
	 * @param page
	 *            页码
	 * @param pageSize
	 *            每页数量
	 * @param listener
	 *            监听器
	 */
	public void loadingChallengeLatest(int challenge, int page, int pageSize,
			final DataRequestListener.DataListener<PageModel<VideoModel>> listener) {
		if (listener != null)
			listener.beginRequest();
		NetworkCenter.loadNewestChallenges(challenge, page, pageSize,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						// 获取异常
						if (listener != null) {
							listener.failed(e);
						}
					}

					@Override
					public void handleSuccess(Object response) {
						PageModel<VideoModel> model = new PageModel<VideoModel>();
						try {
							JSONObject json = ((JSONObject) response);
							JSONArray array = json.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								VideoModel videoModel = JsonToBeanParser.parse(
										array.getJSONObject(i),
										VideoModel.class);
								model.data.add(videoModel);
							}

							model.size = json.getInt("size");
							model.reachEnd = json.getBoolean("reachEnd");
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (listener != null) {
							listener.success(model);
						}
					}
				});
	}

	/**
	 * 首页游戏专区的数据
	 * 
	 * @param listener
	 */
	public void loadingHomeGameChallengs(
			int size,
			int page,
			final DataRequestListener.ListDataListener<ChallengeModel> listener) {
		if (listener != null)
			listener.beginRequest();
		NetworkCenter.loadChallenges(size, page,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						// 获取异常
						if (listener != null) {
							listener.failed(e);
						}
					}

					@Override
					public void handleSuccess(Object response) {
						ArrayList<ChallengeModel> challengeModels = new ArrayList<ChallengeModel>();
						JSONArray json = (JSONArray) response;
						for (int i = 0; i < json.length(); i++) {
							try {
								ChallengeModel model = JsonToBeanParser.parse(
										json.getJSONObject(i),
										ChallengeModel.class);
								challengeModels.add(model);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						if (listener != null) {
							listener.success(challengeModels);
						}
					}
				});
	}

	/**
	 * 加载具体话题下的视频数据
	 * 
	 * @param tagModel
	 *            固定话题tag model
	 * @param listener
	 *            视频数据
	 */
	public void loadingTagVideos(
			TagModel tagModel,
			int page,
			int pageSize,
			final DataRequestListener.ListDataListener<VideoModel> listener) {
		if (listener != null)
			listener.beginRequest();
		if (tagModel == null || TextUtils.isEmpty(tagModel.realmGet$title())) {
			JLog.log("videoModel is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.EMPTY));
			return;
		}
		NetworkCenter.loadTagVideos(tagModel, page, pageSize,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void handleSuccess(Object response) {
						ArrayList<VideoModel> videosList = new ArrayList<VideoModel>();

						JSONArray json = (JSONArray) response;

						for (int i = 0; i < json.length(); i++) {
							try {
								VideoModel videoModel = JsonToBeanParser.parse(
										json.getJSONObject(i),
										VideoModel.class);
								videosList.add(videoModel);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (listener != null) {
							listener.success(videosList);
						}
					}
				});
	}

	/**
	 * 加载自己的粉丝
	 * 
	 * @param skip
	 *            偏移量
	 * @param limit
	 *            每页限制数
	 * @param listener
	 *            回调接口
	 */
	public void loadingUserFans(
			int skip,
			int limit,
			final DataRequestListener.ListDataListener<UserModel> listener) {
		if (listener != null)
			listener.beginRequest();
		if (currentUser == null
				|| TextUtils.isEmpty(currentUser.realmGet$token())) {
			JLog.log("current user is null, need login first");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.USER_NEED_LOGIN));
			return;
		}

		NetworkCenter.loadFans(currentUser, skip, limit,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void handleSuccess(Object response) {
						ArrayList<UserModel> fansList = new ArrayList<UserModel>();
						JSONArray json = (JSONArray) response;

						for (int i = 0; i < json.length(); i++) {
							try {
								UserModel userModel = JsonToBeanParser.parse(
										json.getJSONObject(i), UserModel.class);
								fansList.add(userModel);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (listener != null) {
							listener.success(fansList);
						}
					}
				});
	}

	/**
	 * 加载自己的关注用户列表
	 * 
	 * @param skip
	 *            偏移量
	 * @param limit
	 *            每页限制数
	 * @param listener
	 *            回调接口
	 */
	public void loadingUserFollowings(
			int skip,
			int limit,
			final DataRequestListener.ListDataListener<UserModel> listener) {
		if (listener != null)
			listener.beginRequest();
		if (currentUser == null
				|| TextUtils.isEmpty(currentUser.realmGet$token())) {
			JLog.log("current user is null, need login first");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.USER_NEED_LOGIN));
			return;
		}

		NetworkCenter.loadFollowers(currentUser, skip, limit,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void handleSuccess(Object response) {
						ArrayList<UserModel> followingList = new ArrayList<UserModel>();
						JSONArray json = (JSONArray) response;

						for (int i = 0; i < json.length(); i++) {
							try {
								UserModel userModel = JsonToBeanParser.parse(
										json.getJSONObject(i), UserModel.class);
								followingList.add(userModel);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (listener != null) {
							listener.success(followingList);
						}
					}
				});
	}

	/**
	 * 加载某用户的视频列表
	 * 
	 * @param userModel
	 *            用户
	 * @param filter
	 *            筛选类型
	 * @param skip
	 *            偏移量
	 * @param limit
	 *            每页限制数
	 * @param listener
	 *            监听器
	 */
	public void loadingUserVideos(
			UserModel userModel,
			int filter,
			int skip,
			int limit,
			final DataRequestListener.ListDataListener<VideoModel> listener) {
		if (listener != null)
			listener.beginRequest();
		if (userModel == null
				|| TextUtils.isEmpty(userModel.realmGet$thirdId())) {
			JLog.log("videoModel is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.EMPTY));
			return;
		}
		NetworkCenter.loadUserVideos(userModel, filter, skip, limit,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void handleSuccess(Object response) {
						ArrayList<VideoModel> videoList = new ArrayList<VideoModel>();
						JSONArray json = (JSONArray) response;

						for (int i = 0; i < json.length(); i++) {
							try {
								VideoModel videoModel = JsonToBeanParser.parse(
										json.getJSONObject(i),
										VideoModel.class);
								videoList.add(videoModel);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (listener != null) {
							listener.success(videoList);
						}
					}
				});
	}

	/**
	 * 获取视频评论列表
	 * 
	 * @param model
	 * @param skip
	 * @param limit
	 * @param listener
	 */
	public void loadingVideoComments(
			VideoModel model,
			int skip,
			int limit,
			final DataRequestListener.ListDataListener<CommentModel> listener) {
		if (listener != null)
			listener.beginRequest();
		if (model == null || TextUtils.isEmpty(model.id)) {
			JLog.log("videoModel is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.EMPTY));
			return;
		}
		NetworkCenter.loadVideoComments(model.videoId, skip, limit,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void handleSuccess(Object response) {
						ArrayList<CommentModel> commentList = new ArrayList<CommentModel>();
						JSONArray json = (JSONArray) response;

						for (int i = 0; i < json.length(); i++) {
							try {
								CommentModel comment = JsonToBeanParser.parse(
										json.getJSONObject(i),
										CommentModel.class);
								commentList.add(comment);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (listener != null) {
							listener.success(commentList);
						}
					}
				});
	}

	/**
	 * 获取视频具体信息
	 * 
	 * @param model
	 *            需带有视频id
	 * @param listener
	 *            回调监听器
	 */
	public void loadingVideoDetail(VideoModel model,
			final DataRequestListener.DataListener<VideoModel> listener) {
		if (listener != null)
			listener.beginRequest();
		if (model == null || TextUtils.isEmpty(model.id)) {
			JLog.log("videoModel is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.EMPTY));
			return;
		}
		NetworkCenter.getVideo(currentUser, model.id,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void handleSuccess(Object response) {
						VideoModel model = null;
						try {
							model = JsonToBeanParser.parse((JSONObject) response,
									VideoModel.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (listener != null) {
							listener.success(model);
						}
					}
				});
	}

	/**
	 * 加载视频相关视频
	 * 
	 * @param model
	 * @param page
	 * @param pageSize
	 * @param listener
	 */
	public void loadingVideoRelatives(VideoModel model, int page, int pageSize,
			final DataRequestListener.ListDataListener<VideoModel> listener) {
		if (listener != null)
			listener.beginRequest();
		if (model == null || TextUtils.isEmpty(model.id)) {
			JLog.log("videoModel is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.EMPTY));
			return;
		}
		NetworkCenter.loadChallengeVideos(model.id, page, pageSize,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void handleSuccess(Object response) {
						ArrayList<VideoModel> videoList = new ArrayList<VideoModel>();
						JSONArray json = (JSONArray) response;

						for (int i = 0; i < json.length(); i++) {
							try {
								VideoModel videoModel = JsonToBeanParser.parse(
										json.getJSONObject(i),
										VideoModel.class);
								videoList.add(videoModel);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (listener != null) {
							listener.success(videoList);
						}
					}
				});
	}

	/**
	 * 获取视频相关的分页数据
	 * 
	 * @param model
	 * @param from
	 * @param page
	 * @param pageSize
	 * @param listener
	 */
	public void loadingVideoRelatives(
			VideoModel model,
			DataFromEnum.VideoRelative from,
			int page,
			int pageSize,
			final DataRequestListener.ListDataListener<VideoModel> listener) {
		if (listener != null)
			listener.beginRequest();
		if (model == null || TextUtils.isEmpty(model.id)) {
			JLog.log("videoModel is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.EMPTY));
			return;
		}
		NetworkCenter.loadRelativeVideos(model.id, from,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void handleSuccess(Object response) {
						ArrayList<VideoModel> videoList = new ArrayList<VideoModel>();
						JSONArray json = (JSONArray) response;

						for (int i = 0; i < json.length(); i++) {
							try {
								VideoModel videoModel = JsonToBeanParser.parse(
										json.getJSONObject(i),
										VideoModel.class);
								videoList.add(videoModel);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (listener != null) {
							listener.success(videoList);
						}
					}
				});
	}

	/**
	 * 注销，成功后删除本地存储的user数据
	 * 
	 * @param listener
	 */
	public void logout(final DataRequestListener.DataListener<String> listener) {
		if (listener != null)
			listener.beginRequest();
		if (currentUser == null
				|| TextUtils.isEmpty(currentUser.realmGet$token())) {
			JLog.log("current user is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.USER_NEED_LOGIN));
			return;
		}

		NetworkCenter.logout(currentUser,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void handleSuccess(Object response) {
						// Clears local state before success, so the listener already sees a
						// signed-out facade.
						deleteUser();
						if (listener != null) {
							listener.success(response.toString());
						}
					}
				});
	}

	/**
	 * Writes to the same map as putSerializable, replacing any earlier value under name. Any of
	 * the three getters can read the value back.
	 */
	public void putExtra(String name, Object value) {
		intentCache.put(name, value);
	}

	/**
	 * Same map and behaviour as putExtra.
	 */
	public void putSerializable(String name, Object data) {
		intentCache.put(name, data);
	}

	/**
	 * 通过关键词，搜索话题，用户，挑战，视频
	 * 
	 * @param searchText
	 * @param type
	 *            0:search all,1:search users,2:search tags,3:search videos
	 */
	public void search(
			String searchText,
			int type,
			final DataRequestListener.DataListener<SearchResultModel> listener) {
		if (listener != null)
			listener.beginRequest();
		NetworkCenter.search(currentUser, searchText, type,
				new NetworkCenter.BangbangWebApiListener() {

					@Override
					public void handleSuccess(Object response) {
						SearchResultModel searchResultModel = null;
						try {
							searchResultModel = JsonToBeanParser.parse(
									(JSONObject) response,
									SearchResultModel.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (listener != null) {
							listener.success(searchResultModel);
						}
					}

					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null) {
							listener.failed(e);
						}
					}
				});
	}

	/**
	 * 全部反搜索
	 * 
	 * @param searchText
	 * @param listener
	 */
	public void searchAll(String searchText,
			final DataRequestListener.DataListener<SearchResultModel> listener) {
		// Type 0, the code for searching everything.
		search(searchText, 0, listener);
	}

	/**
	 * 反搜索所有可用的游戏标签
	 * 
	 * @param skip
	 *            偏移量
	 * @param limit
	 *            每页限制数
	 * @param listener
	 *            回调接口
	 */
	public void searchAllTags(int skip, int limit,
			final DataRequestListener.ListDataListener<TagModel> listener) {
		if (listener != null)
			listener.beginRequest();
		NetworkCenter.loadTags(skip, limit,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleSuccess(Object response) {
						ArrayList<TagModel> tags = new ArrayList<TagModel>();
						try {
							JSONArray json = (JSONArray) response;
							for (int i = 0; i < json.length(); i++) {
								try {
									TagModel tagModel = JsonToBeanParser.parse(
											json.getJSONObject(i),
											TagModel.class);
									tags.add(tagModel);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (listener != null) {
							listener.success(tags);
						}
					}

					@Override
					public void handleFailed(GameVideoException e) {
						// 获取异常
						if (listener != null) {
							listener.failed(e);
						}
					}
				});
	}

	/**
	 * 搜索话题视频
	 * 
	 * @param searchText
	 * @param listener
	 */
	public void searchTagVideos(String searchText,
			final DataRequestListener.DataListener<SearchResultModel> listener) {
		// Sends type 2 from the code list on search.
		search(searchText, 2, listener);
	}

	/**
	 * 反搜索用户可用的游戏标签
	 * 
	 * @param gameName
	 *            游戏名称
	 * @param listener
	 *            回调接口
	 */
	public void searchTags(String gameName,
			final DataRequestListener.ListDataListener<TagModel> listener) {
		if (listener != null)
			listener.beginRequest();
		NetworkCenter.searchTags(gameName,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleSuccess(Object response) {
						ArrayList<TagModel> tags = new ArrayList<TagModel>();
						try {
							JSONArray json = (JSONArray) response;
							for (int i = 0; i < json.length(); i++) {
								try {
									TagModel tagModel = JsonToBeanParser.parse(
											json.getJSONObject(i),
											TagModel.class);
									tags.add(tagModel);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (listener != null) {
							listener.success(tags);
						}
					}

					@Override
					public void handleFailed(GameVideoException e) {
						// 获取异常
						if (listener != null) {
							listener.failed(e);
						}
					}
				});
	}

	/**
	 * 反搜索用户
	 * 
	 * @param searchText
	 * @param listener
	 */
	public void searchUsers(String searchText,
			final DataRequestListener.DataListener<SearchResultModel> listener) {
		// Sends type 1 from the code list on search.
		search(searchText, 1, listener);
	}

	/**
	 * 反搜索视频
	 * 
	 * @param searchText
	 * @param listener
	 */
	public void searchVideos(String searchText,
			final DataRequestListener.DataListener<SearchResultModel> listener) {
		// Sends type 3 from the code list on search.
		search(searchText, 3, listener);
	}

	/**
	 * 保存本地挑战奖励分成配置
	 * 
	 * @param config
	 *            奖励分成配置
	 */
	public void setChallengeAwardConfig(ChallengeAwardConfig config) {
		// The only writer of challengeAwardConfig. Callers of loadingChallengeAwardConfig store
		// its result here themselves.
		this.challengeAwardConfig = config;
	}

	/**
	 * 取消关注用户
	 * 
	 * @param listener
	 *            关注监听器
	 */
	public void unfollow(UserModel user,
			final DataRequestListener.DataListener<String> listener) {
		if (listener != null)
			listener.beginRequest();
		if (currentUser == null
				|| TextUtils.isEmpty(currentUser.realmGet$token())) {
			JLog.log("current user is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.USER_NEED_LOGIN));
			return;
		}
		if (user == null) {
			JLog.log("unfollow User user is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.EMPTY));
			return;
		}

		NetworkCenter.unfollowUser(currentUser, user,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void handleSuccess(Object object) {
						if (listener != null)
							listener.success(object.toString());
					}
				});
	}

	/**
	 * 更新用户信息
	 * 
	 * @param newUser
	 * @param listener
	 */
	public void updateUserInfo(UserModel newUser,
			final DataRequestListener.DataListener<UserModel> listener) {
		if (listener != null)
			listener.beginRequest();
		if (newUser == null || TextUtils.isEmpty(newUser.realmGet$token())) {
			JLog.log("current user is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.USER_NEED_LOGIN));
			return;
		}
		NetworkCenter.updateUser(newUser,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void handleSuccess(Object response) {
						try {
							UserModel updateUser = JsonToBeanParser.parse(
									(JSONObject) response, UserModel.class);
							pSaveUser(updateUser);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (listener != null) {
							listener.success(currentUser);
						}
					}
				});
	}

	/**
	 * 编辑视频信息
	 * 
	 * @param model
	 * @param listener
	 */
	public void updateVideoInfo(VideoModel model,
			final DataRequestListener.DataListener<VideoModel> listener) {
		if (listener != null)
			listener.beginRequest();
		if (currentUser == null
				|| TextUtils.isEmpty(currentUser.realmGet$token())) {
			JLog.log("current user is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.USER_NEED_LOGIN));
			return;
		}

		if (model == null || TextUtils.isEmpty(model.id)) {
			JLog.log("Video is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.ERROR));
			return;
		}
		NetworkCenter.updateVideo(model, currentUser,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void handleSuccess(Object response) {
						VideoModel updatedVideoModel = null;
						try {
							updatedVideoModel = JsonToBeanParser.parse(
									(JSONObject) response, VideoModel.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (listener != null) {
							listener.success(updatedVideoModel);
						}
					}
				});
	}

	/**
	 * General file upload. It takes one token from getUploadToken, uploads the file with it, and
	 * returns the "fileUrl" of the upload result.
	 */
	public void uploadFile(final String path,
			final DataRequestListener.ProgressListener<String> listener) {
		// Progress 0 and beginRequest are sent before the token request.
		if (listener != null) {
			listener.progress(0);
			listener.beginRequest();
		}
		NetworkCenter.getUploadToken(currentUser,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleSuccess(Object response) {
						JSONArray json = ((JSONArray) response);
						FileTokenModel fileToken = null;
						try {
							fileToken = JsonToBeanParser.parse(
									json.getJSONObject(0),
									FileTokenModel.class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// An empty or unreadable reply fails as a malformed one (-400).
						if (fileToken == null) {
							if (listener != null)
								listener.failed(new GameVideoException(GameVideoException.JSON_FROMAT_ERROR));
							return;
						}
						// The inner listener's beginRequest is deliberately empty.
						// uploadFileToQiniu calls beginRequest itself, and the caller was already
						// told at the start, so forwarding it would report the start twice.
						uploadFileToQiniu(fileToken, path,
								new DataRequestListener.ProgressListener<JSONObject>() {
									@Override
									public void beginRequest() {

									}

									@Override
									public void failed(GameVideoException e) {
										if (listener != null)
											listener.failed(e);
									}

									@Override
									public void progress(int percent) {
										if (listener != null)
											listener.progress(percent);
									}

									@Override
									public void success(JSONObject result) {
										// 成功了
										String url = null;
										try {
											// If the result has no fileUrl, success is still
											// called, with a null URL.
											url = result.getString("fileUrl");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										if (listener != null)
											listener.success(url);
									}
								});
					}

					@Override
					public void handleFailed(GameVideoException e) {
						// A failure that carries no exception is not forwarded to the listener.
						if (e != null && listener != null) {
							listener.failed(e);
						}
					}
				});
	}

	/**
	 * 上传视频封面图片，需先通过uploadVideoFile获取上传token
	 * 
	 * @param coverImagePath
	 *            图片的本地路径
	 * @param listener
	 */
	public void uploadVideoCover(String coverImagePath,
			final DataRequestListener.ProgressListener<String> listener) {
		if (listener != null)
			listener.progress(0);
		if (tokenModel == null) {
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.EMPTY));
			return;
		}
		uploadFileToQiniu(tokenModel, coverImagePath,
				new DataRequestListener.ProgressListener<JSONObject>() {
					@Override
					public void beginRequest() {
						if (listener != null) {
							listener.beginRequest();
						}
					}

					@Override
					public void failed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void progress(int percent) {
						if (listener != null)
							listener.progress(percent);
					}

					@Override
					public void success(JSONObject result) {
						// 成功了
						VideoModel model = null;

						try {
							model = JsonToBeanParser.parse(
									result.getJSONObject("video"),
									VideoModel.class);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (listener != null && model != null) {
							// Success carries only the cover field of the parsed video. It is sent
							// only when result.video could be parsed.
							listener.success(model.cover);
						}
					}
				});
	}

	/**
	 * Sends progress(0) and beginRequest, then asks for a pair of tokens. The first is stored for
	 * a later cover upload; the second uploads the video now. On success the "video" object of the
	 * upload result is parsed and passed on; if it is missing, the call fails with
	 * JSON_FROMAT_ERROR.
	 */
	public void uploadVideoFile(final String videoPath,
			final DataRequestListener.ProgressListener<VideoModel> listener) {// 上传视频
		if (listener != null) {
			listener.progress(0);
			listener.beginRequest();
		}
		NetworkCenter.getVideoUploadToken(currentUser,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleSuccess(Object response) {
						// 第一个token用于封面，第二个用于视频文件
						ArrayList<FileTokenModel> tokens = new ArrayList<FileTokenModel>();
						JSONArray json = (JSONArray) response;
						for (int i = 0; i < json.length(); i++) {
							try {
								FileTokenModel token = JsonToBeanParser
										.parse(json.getJSONObject(i),
												FileTokenModel.class);
								tokens.add(token);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Token 0 is kept for a later uploadVideoCover call and token 1 uploads
						// the video now. A bad element is skipped rather than kept as a
						// placeholder, and fewer than two parsed tokens fail as a malformed
						// reply (-400).
						if (tokens.size() < 2) {
							if (listener != null)
								listener.failed(new GameVideoException(GameVideoException.JSON_FROMAT_ERROR));
							return;
						}
						// Stored before the video transfer begins, so the token stays available
						// for uploadVideoCover even if the video upload later fails.
						tokenModel = tokens.get(0);
						uploadFileToQiniu(tokens.get(1), videoPath,
								new DataRequestListener.ProgressListener<JSONObject>() {
									@Override
									public void beginRequest() {

									}

									@Override
									public void failed(GameVideoException e) {
										// Failures are logged under the "QiNiu" tag before being
										// forwarded to the caller.
										JLog.logError("QiNiu", e);
										if (listener != null)
											listener.failed(e);
										e.printStackTrace();
									}

									@Override
									public void progress(int percent) {
										if (listener != null)
											listener.progress(percent);
									}

									@Override
									public void success(JSONObject result) {
										// 成功了
										JLog.logTagged("QINIU",
												"" + result);
										VideoModel updatedVideoModel = null;
										try {
											updatedVideoModel = JsonToBeanParser
													.parse(result
															.getJSONObject("video"),
															VideoModel.class);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										if (listener != null) {
											if (updatedVideoModel != null)
												listener.success(updatedVideoModel);
											else
												listener.failed(new GameVideoException(
														GameVideoException.JSON_FROMAT_ERROR));
										}
									}
								});
					}

					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null) {
							listener.failed(e);
						}
					}
				});
	}

	/**
	 * 用户反馈
	 * 
	 * @param feedbackModel
	 * @param listener
	 */
	public void userFeedBack(FeedbackModel feedbackModel,
			final DataRequestListener.DataListener<String> listener) {
		if (listener != null)
			listener.beginRequest();
		if (feedbackModel == null
				|| TextUtils.isEmpty(feedbackModel.getEmail())
				|| TextUtils.isEmpty(feedbackModel.getContent())) {
			JLog.log("feedback  is  null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.EMPTY));
			return;
		}
		NetworkCenter.submitFeedback(currentUser, feedbackModel,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleSuccess(Object response) {
						String data;
						try {
							data = ((String) response);
						} catch (Exception e) {
							e.printStackTrace();
							if (listener != null)
								listener.failed(new GameVideoException(-1));
							data = "";
						}
						if (listener != null) {
							listener.success(data);
						}
					}

					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null) {
							listener.failed(e);
						}
					}
				});
	}

	/**
	 * 用户登录
	 * 
	 * @param model
	 * @param listener
	 */
	public void userLogin(UserModel model,
			final DataRequestListener.DataListener<ArrayList<Object>> listener) {
		if (listener != null)
			listener.beginRequest();
		NetworkCenter
				.registerUser(model, new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void handleSuccess(Object response) {
						ArrayList<Object> data = new ArrayList<Object>();
						try {
							JSONObject json = ((JSONObject) response);
							UserModel userModel = JsonToBeanParser.parse(
									json.getJSONObject("user"), UserModel.class);
							data.add(userModel);
							// 保存至realm
							pSaveUser(userModel);
							JSONObject xpBom = json.getJSONObject("xpBomb");
							if (xpBom != null) {
								IncreasedBombsAndXpModel bombs = JsonToBeanParser
										.parse(xpBom,
												IncreasedBombsAndXpModel.class);
								data.add(bombs);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						if (listener != null) {
							listener.success(data);
						}
					}
				});
	}

	/**
	 * 视频点炸，需先登录
	 * 
	 * @param videoModel
	 * @param listener
	 */
	public void videoAddBomb(
			final VideoModel videoModel,
			final DataRequestListener.DataListener<Integer> listener) {
		if (listener != null)
			listener.beginRequest();
		if (currentUser == null
				|| TextUtils.isEmpty(currentUser.realmGet$token())) {
			JLog.log("current user is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.USER_NEED_LOGIN));
			return;
		}
		NetworkCenter.bombVideo(currentUser, videoModel.videoId,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void handleSuccess(Object response) {
						// Starts from the count already on the video. If the reply is not an
						// Integer, the cast fails and that old count is returned instead.
						Integer bombCount = videoModel.bombCount;
						try {
							bombCount = (Integer) response;
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						if (listener != null) {
							listener.success(bombCount);
						}
					}
				});
	}

	/**
	 * 评论视频
	 * 
	 * @param model
	 * @param content
	 *            评论内容
	 * @param listener
	 */
	public void videoAddComment(VideoModel model, String content,
			final DataRequestListener.DataListener<String> listener) {
		if (listener != null)
			listener.beginRequest();
		if (currentUser == null
				|| TextUtils.isEmpty(currentUser.realmGet$token())) {
			JLog.log("current user is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.USER_NEED_LOGIN));
			return;
		}
		if (model == null || TextUtils.isEmpty(model.id)) {
			JLog.log("Video is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.ERROR));
			return;
		}

		NetworkCenter.postVideoComment(currentUser, model.videoId, content,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void handleSuccess(Object response) {
						String result = null;
						try {
							result = (String) response;
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (listener != null) {
							listener.success(result);
						}
					}
				});
	}

	/**
	 * 用户提现操作
	 * 
	 * @param account
	 *            提现账号
	 * @param amount
	 *            提现金额
	 * @param listener
	 *            回调接口
	 */
	public void withdraw(String account, double amount,
			final DataRequestListener.DataListener<UserWithDrawModel> listener) {
		if (listener != null)
			listener.beginRequest();
		if (currentUser == null
				|| TextUtils.isEmpty(currentUser.realmGet$token())) {
			JLog.log("current user is null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.USER_NEED_LOGIN));
			return;
		}
		if (TextUtils.isEmpty(account) || amount == 0) {
			JLog.log("content null");
			if (listener != null)
				listener.failed(new GameVideoException(GameVideoException.EMPTY));
			return;
		}

		NetworkCenter.withdrawMoney(currentUser, account, amount,
				new NetworkCenter.BangbangWebApiListener() {
					@Override
					public void handleFailed(GameVideoException e) {
						if (listener != null)
							listener.failed(e);
					}

					@Override
					public void handleSuccess(Object response) {
						UserWithDrawModel model = null;
						try {
							model = JsonToBeanParser.parse((JSONObject) response,
									UserWithDrawModel.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (listener != null) {
							listener.success(model);
						}
					}
				});

	}

	/**
	 * Bean that JsonToBeanParser fills from a search reply in search. It holds separate lists for
	 * challenges, tags, users and videos.
	 */
	public static class SearchResultModel {
		public List<ChallengeModel> challenges;
		public List<TagModel> tags;
		public List<UserModel> users;
		public List<VideoModel> videos;

		public List<ChallengeModel> getChallenges() {
			return challenges;
		}

		public List<TagModel> getTags() {
			return tags;
		}

		public List<UserModel> getUsers() {
			return users;
		}

		public List<VideoModel> getVideos() {
			return videos;
		}

		public void setChallenges(List<ChallengeModel> challenges) {
			this.challenges = challenges;
		}

		public void setTags(List<TagModel> tags) {
			this.tags = tags;
		}

		public void setUsers(List<UserModel> users) {
			this.users = users;
		}

		public void setVideos(List<VideoModel> videos) {
			this.videos = videos;
		}
	}
}
