/*
 * Robolectric tests of the account screen and the screens it opens, each reached as a user would
 * reach it. openAccount starts home from the launcher intent, taps the header and then the
 * profile's button, and start builds whatever activity the previous one asked for. Users, follows,
 * posts and bombs are set up through Jobs and the app's GameVideoFacade against the backend Jobs
 * starts. serverCopy reads the current user back from the server to compare with the screen.
 * Failures are forced by pointing HttpConstants.apiBaseUrl at deadApi's closed port and restoring
 * it afterwards. Every test signs in a user whose id ends in System.nanoTime, so repeated runs get
 * new accounts.
 */
package com.norbelor.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.norbelor.game.R;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.entity.UserWithDrawModel;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.domain.repository.network.http.HttpConstants;
import com.norbelor.game.support.HostMediaStore;
import com.norbelor.game.support.Jobs;
import com.norbelor.game.support.Jobs.Reply;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import standin.backend.StandInBackend;

/**
 * The account screen and everything it opens, from the launcher: home header, the signed-in user's
 * profile, "My account".
 */
@RunWith(RobolectricTestRunner.class)
public class UserAccountJobsTest {

    private final GameVideoFacade facade = GameVideoFacade.shareInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        Jobs.startBackend();
    }

    @Test
    public void accountShowsTheUserAndRefreshesItFromTheServer() throws Exception {
        // The idol only needs to exist. Signing in as me afterwards leaves me current with no
        // follows, so every count starts at zero.
        String me = "acct-show-" + System.nanoTime();
        UserModel idol = Jobs.signIn(me + "-idol", "Idol");
        Jobs.signIn(me, "Shown Player");
        ActivityController<?> controller = openAccount();
        Activity account = controller.get();
        assertEquals("Shown Player", text(account, R.id.tv_user_name));
        assertEquals("$0.00", text(account, R.id.tv_bonus));
        assertEquals("10", text(account, R.id.tv_bomb));
        assertEquals("0", text(account, R.id.tv_posts));
        assertEquals("0", text(account, R.id.tv_following));
        assertEquals("0", text(account, R.id.tv_followers));
        assertEquals("Lv.1", text(account, R.id.tv_user_level));
        assertEquals(50, ((ProgressBar) account.findViewById(R.id.progress_bar_level)).getProgress());

        // The server's copy changes while the screen is open; coming back to it shows the change.
        follow(idol);
        // Pausing and resuming is what makes the screen reload the user. The wait covers the reply
        // arriving after that.
        controller.pause().resume();
        Jobs.waitFor("the refreshed following count", () -> "1".equals(text(account, R.id.tv_following)));
    }

    @Test
    public void bombsDialogShowsTheRulesFromTheServer() throws Exception {
        Jobs.signIn("acct-bombs-" + System.nanoTime(), "Bomb Counter");
        Activity account = openAccount().get();
        // The dialog's rules list is filled from the server. settle, after the list becomes
        // visible, lets its rows bind before they are read.
        account.findViewById(R.id.ll_bomb).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rules = dialog.findViewById(R.id.recycler_bombs);
        Jobs.waitFor("the rules", () -> rules.getVisibility() == View.VISIBLE);
        Jobs.settle();
        assertEquals("10", ((TextView) dialog.findViewById(R.id.tv_bombs)).getText().toString());
        // seed.json's award.bomb: register, p0m, p10m, p30m, p60m
        String[] amounts = {"+\t10", "+\t2", "+\t1", "+\t2", "+\t3"};
        // Row i must show amounts[i], written as "+", a tab, then the number, in the same order as
        // the rules.
        for (int i = 0; i < amounts.length; i++)
            assertEquals(amounts[i], ((TextView) rules.getChildAt(i).findViewById(R.id.tv_num)).getText().toString());
    }

    @Test
    public void myPostsPagesDeletesAndOpensAVideo() throws Exception {
        // 22 posts are two more than the 20 rows that failSecondPage waits for, so the list needs
        // a second page.
        String me = "acct-posts-" + System.nanoTime();
        Jobs.signIn(me, "Poster");
        postVideos(22, "1");
        Activity account = openAccount().get();
        Jobs.waitFor("the post count", () -> "22".equals(text(account, R.id.tv_posts)));
        account.findViewById(R.id.ll_posts).performClick();
        Activity posts = start(account).get();
        RecyclerView list = posts.findViewById(R.id.recycler_view);
        // failSecondPage leaves the list just short of its end, so each scroll in the loop below
        // can ask for the failed page again.
        failSecondPage(list);
        // The oldest post is on the second page, which must follow the first, not repeat it.
        Jobs.waitFor("the second page", () -> {
            // Every poll scrolls far past the end, repeating the end-of-list load until it
            // succeeds.
            list.scrollBy(0, 100000);
            return shows(list, "clip 0");
        });
        // 22 rows for 22 posts; a repeated page would give more.
        assertEquals(22, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        Jobs.settle();
        // The list runs newest first, so deleting the first row removes clip 21, and clip 20 comes
        // first afterwards.
        list.getChildAt(0).findViewById(R.id.img_delete).performClick();
        Jobs.waitFor("the deletion", () -> list.getAdapter().getItemCount() == 21);
        // The server's own video count must drop as well, not only the list.
        assertEquals(21, serverCopy().getVideoCount());
        // Lets the list rebind after the removal before its first row is read.
        Jobs.settle();
        assertEquals("clip 20", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        list.getChildAt(0).performClick();
        Intent play = shadowOf(posts).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the video through the facade's extras under key_video_model.
        VideoModel opened = facade.getExtra(app.getString(R.string.key_video_model));
        assertEquals("clip 20", opened.getTitle());
    }

    @Test
    public void myPostsShowsErrorAndEmptyStatesWithRetry() throws Exception {
        Jobs.signIn("acct-noposts-" + System.nanoTime(), "Quiet Poster");
        Activity account = openAccount().get();
        String api = HttpConstants.apiBaseUrl;
        Activity posts;
        // The broken URL stays in place until the error shows, so it covers the screen's first
        // load. finally restores it even if the wait fails.
        HttpConstants.apiBaseUrl = deadApi();
        try {
            account.findViewById(R.id.ll_posts).performClick();
            posts = start(account).get();
            Jobs.waitFor("the error", () -> text(posts, R.id.tv_error_tip).equals(app.getString(R.string.network_error)));
        } finally {
            HttpConstants.apiBaseUrl = api;
        }
        assertTrue(posts.findViewById(R.id.btn_retry).isShown());
        // The retry runs against the working backend. This user never posted, so the list ends
        // empty and the retry button is still shown.
        posts.findViewById(R.id.btn_retry).performClick();
        Jobs.waitFor("the empty list", () -> text(posts, R.id.tv_error_tip).equals(app.getString(R.string.load_empty)));
        assertTrue(posts.findViewById(R.id.btn_retry).isShown());
    }

    @Test
    public void followingAndFollowersPageAndFollowAndUnfollowWithTheCounts() throws Exception {
        String me = "acct-crowd-" + System.nanoTime();
        // Leaves 22 users following me and me following all of them, signed in as me.
        crowd(me, 22);
        Activity account = openAccount().get();
        RecyclerView list = null;
        // Both lists are checked the same way. list keeps the last one opened, the following list,
        // for the follow checks below.
        for (int row : new int[] {R.id.ll_followers, R.id.ll_following}) {
            account.findViewById(row).performClick();
            // rows is a separate variable assigned once so the lambda can capture it; list is
            // reassigned in the loop and could not be captured.
            RecyclerView rows = list = start(account).get().findViewById(R.id.recycler_view);
            failSecondPage(rows);
            // The last of them is on the second page, which must follow the first, not repeat it.
            Jobs.waitFor("the second page", () -> {
                rows.scrollBy(0, 100000);
                return shows(rows, "Crowd 21");
            });
            assertEquals(22, rows.getAdapter().getItemCount());
        }
        list.scrollToPosition(0);
        Jobs.settle();
        View first = list.getChildAt(0);
        TextView button = first.findViewById(R.id.btn_follow);
        // me follows all 22, so every row of the following list starts with the unfollow label.
        assertEquals(app.getString(R.string.unfollow), button.getText().toString());
        button.performClick();
        // The follow label is "+", a tab, then the follow string. Both the facade's user and the
        // server copy go from 22 to 21 and back to 22.
        Jobs.waitFor("the unfollow", () -> button.getText().toString().equals("+\t" + app.getString(R.string.follow)));
        assertEquals(21, facade.currentUser.getFollowingCount());
        assertEquals(21, serverCopy().getFollowingCount());
        button.performClick();
        Jobs.waitFor("the follow", () -> button.getText().toString().equals(app.getString(R.string.unfollow)));
        assertEquals(22, facade.currentUser.getFollowingCount());
        assertEquals(22, serverCopy().getFollowingCount());
    }

    @Test
    public void notificationSettingsListFollowedUsersWithTheirSwitches() throws Exception {
        crowd("acct-notify-" + System.nanoTime(), 22);
        Activity account = openAccount().get();
        account.findViewById(R.id.tv_notification).performClick();
        // This PreferenceActivity also holds a paged list of followed users, checked like the
        // other lists.
        PreferenceActivity settings = (PreferenceActivity) start(account).get();
        RecyclerView list = settings.findViewById(R.id.recycler_view);
        failSecondPage(list);
        Jobs.waitFor("the second page", () -> {
            list.scrollBy(0, 100000);
            return shows(list, "Crowd 21");
        });
        assertEquals(22, list.getAdapter().getItemCount());

        // Clicking the master preference hides the user list, and a second click shows it again.
        clickPreference(settings, "preference_following_notifications");
        assertEquals(View.GONE, list.getVisibility());
        clickPreference(settings, "preference_following_notifications");
        assertEquals(View.VISIBLE, list.getVisibility());

        View row = list.getChildAt(0);
        Switch userSwitch = row.findViewById(R.id.switch_notification);
        boolean before = userSwitch.isChecked();
        // Tapping the row, not the switch, flips the switch. Only the on-screen state is checked.
        row.performClick();
        assertEquals(!before, userSwitch.isChecked());
    }

    @Test
    public void clearCacheAndSendFeedback() throws Exception {
        String me = "acct-feedback-" + System.nanoTime();
        Jobs.signIn(me, "Feedback Giver");
        Activity account = openAccount().get();
        // A 64-byte file in the cache directory shows that clearing really deletes files there.
        File junk = new File(account.getCacheDir(), "junk.bin");
        Files.write(junk.toPath(), new byte[64]);
        account.findViewById(R.id.tv_clear_cache).performClick();
        Jobs.settle();
        assertFalse(junk.exists());
        // shows searches the window's views, so the message must appear as a visible TextView in
        // this window.
        assertTrue(shows(decor(account), app.getString(R.string.cache_cleared)));

        account.findViewById(R.id.tv_feedback).performClick();
        Activity feedback = start(account).get();
        EditText email = feedback.findViewById(R.id.et_email), content = feedback.findViewById(R.id.et_content);
        // The email field comes prefilled with the signed-in user's address.
        assertEquals(me + "@example.com", email.getText().toString());
        // held is the number of feedback messages the backend has so far. Refused sends must not
        // add any, and the successful one is read at this index.
        int held = StandInBackend.feedback().size();
        // An address of one space counts as empty.
        email.setText(" ");
        send(feedback, "feedback_mail_empty");
        email.setText(me + "@example.com");
        send(feedback, "feedback_content_empty");
        assertEquals(held, StandInBackend.feedback().size());

        content.setText("The player stutters on my phone");
        String api = HttpConstants.apiBaseUrl;
        // Only the failing send runs against the dead address. After the failure the activity
        // stays open.
        HttpConstants.apiBaseUrl = deadApi();
        try {
            send(feedback, "feedback_failed");
        } finally {
            HttpConstants.apiBaseUrl = api;
        }
        assertFalse(feedback.isFinishing());
        send(feedback, "feedback_succeed");
        JSONObject sent = StandInBackend.feedback().get(held);
        assertEquals(me + "@example.com", sent.getString("email"));
        assertEquals("The player stutters on my phone", sent.getString("content"));
        // extral carries the device maker and model and the app version line.
        assertTrue(sent.getString("extral").contains(Build.MANUFACTURER + " - " + Build.MODEL));
        assertTrue(sent.getString("extral").contains("App Version:\tV "));
        // After a successful send the screen finishes on its own within 4 s of main-looper time.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutShowsVersionLicencesContactAndPolicyPages() throws Exception {
        Jobs.signIn("acct-about-" + System.nanoTime(), "Curious");
        Activity account = openAccount().get();
        account.findViewById(R.id.tv_about).performClick();
        PreferenceActivity about = (PreferenceActivity) start(account).get();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The summary is "V " followed by the package's versionName, and the debug URL preference
        // must be absent.
        assertEquals("V " + version, about.findPreference("preference_version").getSummary().toString());
        assertNull(about.findPreference("preference_debug_url"));

        // Each policy preference starts a web screen. start builds it, and loadedUrl reads the
        // last URL its WebView loaded.
        clickPreference(about, "preference_open_source_license");
        assertEquals("file:///android_asset/open_source_license.html", loadedUrl(start(about).get()));
        clickPreference(about, "preference_user_license_agreement");
        assertEquals("http://www.videoapp.example/end-user-license-agreement.html", loadedUrl(start(about).get()));
        clickPreference(about, "preference_privacy_policy");
        Activity privacy = start(about).get();
        assertEquals("http://www.videoapp.example/privacy-policy.html", loadedUrl(privacy));
        // The privacy page's toolbar carries the delete-account item that the last test uses.
        assertNotNull(((Toolbar) privacy.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_delete_account));

        clickPreference(about, "preference_contact");
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@videoapp.example", mail.getDataString());
        assertEquals(app.getString(R.string.contact_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version: V " + version));
        // With checkActivities on, Robolectric throws when no installed activity can handle a
        // started intent, and none is registered for mailto here. The app has to handle that and
        // show its not-found message. finally turns the check off again for later starts.
        shadowOf(app).checkActivities(true);
        try {
            clickPreference(about, "preference_contact");
        } finally {
            shadowOf(app).checkActivities(false);
        }
        assertTrue(shows(decor(about), app.getString(R.string.contact_email_not_found)));
    }

    @Test
    public void renameAndTakeANewAvatarByCameraOrAlbum() throws Exception {
        Jobs.signIn("acct-rename-" + System.nanoTime(), "Old Name");
        ActivityController<?> controller = openAccount();
        Activity account = controller.get();
        account.findViewById(R.id.img_user_name_modify).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_name)).setText("   ");
        rename.findViewById(R.id.btn_submit).performClick();
        // Gives any request time to reach the server before the server copy is read, so the
        // refused rename really sent nothing.
        Jobs.settle();
        assertTrue(rename.isShowing());
        assertEquals("Old Name", serverCopy().getName());
        ((EditText) rename.findViewById(R.id.et_name)).setText(" New Name ");
        rename.findViewById(R.id.btn_submit).performClick();
        Jobs.waitFor("the rename", () -> !rename.isShowing());
        // " New Name " is stored trimmed, both on screen and on the server.
        assertEquals("New Name", text(account, R.id.tv_user_name));
        assertEquals("New Name", serverCopy().getName());

        // The host's camera writes the photo, its crop app the square the app uploads.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers HostMediaStore under the media store authority, so the app's MediaStore calls
        // reach it.
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
        File cropped = answer(account, avatarSource(account, R.id.tv_take_photo));
        // Done once the picture URL points under /files/avatar/. String.valueOf turns a null URL
        // into "null", so the check cannot throw.
        Jobs.waitFor("the new avatar", () -> String.valueOf(facade.currentUser.getPictureUrl()).contains("/files/avatar/"));
        String url = serverCopy().getPictureUrl();
        assertEquals(url, facade.currentUser.getPictureUrl());
        // Downloads the stored avatar and compares its byte count with the cropped file's.
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(cropped.length(), in.readAllBytes().length);
        }

        // The album pick is answered with this file in the app's cache.
        File picked = new File(app.getCacheDir(), "picked.jpg");
        jpeg(picked);
        IntentForResult album = avatarSource(account, R.id.tv_albums);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.intent.getData());
        assertEquals("image/*", album.intent.getType());
        // Answering the pick makes the app start its crop on the picked file.
        shadowOf(account).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        IntentForResult crop = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(picked), crop.intent.getData());

        // Left while that avatar is on its way: the replies find the screen gone.
        jpeg(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The crop answer starts the upload. Destroying the activity right after makes its replies
        // arrive with the screen gone, and the two settles give them time to arrive.
        shadowOf(account).receiveResult(crop.intent, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        Jobs.settle();
        Jobs.settle();
    }

    @Test
    public void withdrawChecksTheInputAndPaysOut() throws Exception {
        String me = "acct-withdraw-" + System.nanoTime();
        // earnFiveDollars leaves the user with exactly $5.00.
        earnFiveDollars(me);
        Activity account = openAccount().get();
        Jobs.waitFor("the balance", () -> "$5.00".equals(text(account, R.id.tv_bonus)));
        account.findViewById(R.id.btn_withdraw).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.et_withdraw_email), amount = dialog.findViewById(R.id.et_withdraw_amount);
        // Each row holds an email, an amount and the toast expected. The minimum goes into its
        // message as 5 and the maximum as the balance text "5.00", so 4.99 and 5.01 are both
        // refused. Every refusal must keep the dialog open.
        String[][] refused = {
                {" ", "5", app.getString(R.string.withdraw_error_no_email)},
                {"not-an-email", "5", app.getString(R.string.withdraw_error_invalid_email)},
                {"me@example.com", "", app.getString(R.string.withdraw_error_no_amount)},
                {"me@example.com", "4.99", app.getString(R.string.withdraw_error_invalid_amount_too_little, 5f)},
                {"me@example.com", "5.01", app.getString(R.string.withdraw_error_invalid_amount_too_much, "5.00")}};
        for (String[] input : refused) {
            email.setText(input[0]);
            amount.setText(input[1]);
            dialog.findViewById(R.id.btn_withdraw_submit).performClick();
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // After settle the server balance must still be 5.0, so no refused input reached the
        // server.
        Jobs.settle();
        assertEquals(5.0, serverCopy().getBalance(), 0.001);

        email.setText("me@example.com");
        amount.setText("5");
        // A valid withdrawal of the whole balance closes the dialog and zeroes both the shown and
        // the server balance.
        dialog.findViewById(R.id.btn_withdraw_submit).performClick();
        Jobs.waitFor("the withdrawal", () -> !dialog.isShowing());
        assertEquals(app.getString(R.string.withdraw_submit_success), ShadowToast.getTextOfLatestToast());
        assertEquals("$0.00", text(account, R.id.tv_bonus));
        assertEquals(0.0, serverCopy().getBalance(), 0.001);
    }

    @Test
    public void logOutForgetsTheUserAndHomeShowsSignedOut() throws Exception {
        // Signs out until no stored user has a token, so the later check for no token row depends
        // only on this user's session.
        while (Realm.getDefaultInstance().where(UserModel.class).isNotEmpty("token").findFirst() != null)
            Jobs.signOut();
        UserModel leaving = Jobs.signIn("acct-logout-" + System.nanoTime(), "Leaving");
        Activity account = openAccount().get();
        account.findViewById(R.id.tv_logout).performClick();
        Jobs.waitFor("the logout", () -> facade.currentUser == null);
        assertNull(Realm.getDefaultInstance().where(UserModel.class).isNotEmpty("token").findFirst());
        assertSignedOutHome(account);
        // The old session must stop working: updating with it has to fail with the code asserted
        // below.
        Reply<UserModel> oldSession = new Reply<>();
        facade.updateUserInfo(leaving, oldSession);
        assertEquals(2000200, oldSession.awaitError().code);
    }

    @Test
    public void deleteAccountFromTheAccountMenu() throws Exception {
        UserModel leaving = Jobs.signIn("acct-delete-" + System.nanoTime(), "Deleting");
        Activity account = openAccount().get();
        // performIdentifierAction returns true when the item handled the action. The confirm
        // dialog's positive button then deletes the account.
        assertTrue(((Toolbar) account.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_delete_account, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.waitFor("the deletion", () -> facade.currentUser == null);
        assertSignedOutHome(account);
        assertDeletedOnTheServer(leaving);
    }

    @Test
    public void deleteAccountFromThePrivacyPageOnlyBelowFiveDollarsAfterFiveSeconds() throws Exception {
        String me = "acct-delete-rich-" + System.nanoTime();
        // With a $5.00 balance, deleting is refused with the balance message.
        UserModel leaving = earnFiveDollars(me);
        Activity account = openAccount().get();
        account.findViewById(R.id.tv_about).performClick();
        PreferenceActivity about = (PreferenceActivity) start(account).get();
        clickPreference(about, "preference_privacy_policy");
        Activity privacy = start(about).get();
        Toolbar toolbar = privacy.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_delete_account, 0);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.account_delete_balance_not_less_message),
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        refusal.dismiss();

        // Withdrawing the whole $5 through the facade brings the balance below five. serverCopy
        // reloads the user through the facade before the menu is tried again.
        Reply<UserWithDrawModel> withdrawal = new Reply<>();
        facade.withdraw(me + "@example.com", 5, withdrawal);
        withdrawal.await();
        serverCopy();
        toolbar.getMenu().performIdentifierAction(R.id.menu_delete_account, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        View delete = confirm.findViewById(R.id.positive_button);
        // The delete button is not yet clickable after 4 s but is after 6 s.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(delete.isClickable());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(delete.isClickable());
        delete.performClick();
        Jobs.waitFor("the deletion", () -> facade.currentUser == null);
        // assertSignedOutHome expects the privacy screen's next started activity to be home.
        assertSignedOutHome(privacy);
        assertDeletedOnTheServer(leaving);
    }

    // ---- the way there and back

    /** Launcher -> home header -> the signed-in user's profile -> "My account". */
    private ActivityController<?> openAccount() throws Exception {
        // Home is built from the launcher intent. settle lets its first loads finish before the
        // header is tapped.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        Jobs.settle();
        home.findViewById(R.id.user_info_layout).performClick();
        Activity profile = start(home).get();
        // On the signed-in user's own profile, btn_follow is the button that leads to the account
        // screen.
        profile.findViewById(R.id.btn_follow).performClick();
        return start(profile);
    }

    /** Starts the activity the given one started last, as the system would. */
    private ActivityController<?> start(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each call handles one started
        // activity. The message names the activity when nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        // The class is loaded from the intent's component name, so any activity the app starts can
        // be built. settle lets its first requests finish.
        ActivityController<?> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        Jobs.settle();
        return controller;
    }

    private void assertSignedOutHome(Activity from) throws Exception {
        // The next started activity must be home, with the signed-out label in its header.
        Activity home = start(from).get();
        assertTrue(home instanceof HomeActivity);
        assertEquals(app.getString(R.string.account_login), text(home, R.id.tv_user_name));
    }

    private void assertDeletedOnTheServer(UserModel user) throws Exception {
        Reply<UserModel> gone = new Reply<>();
        // Looking up the deleted user must fail with the code asserted.
        facade.loadOtherUserDetail(user, gone);
        assertEquals(602, gone.awaitError().code);
    }

    private void send(Activity feedback, String message) throws Exception {
        feedback.findViewById(R.id.img_send).performClick();
        // The message is given by its resource name and resolved with getIdentifier, so the wait
        // compares against the resource's text.
        String text = app.getString(app.getResources().getIdentifier(message, "string", app.getPackageName()));
        Jobs.waitFor(message, () -> shows(decor(feedback), text));
    }

    private void clickPreference(PreferenceActivity activity, String key) throws Exception {
        // Finds the preference's row in the list adapter by identity and clicks it, as a tap
        // would. A key with no row clicks nothing.
        ListView list = activity.getListView();
        Preference preference = activity.findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == preference)
                list.performItemClick(null, i, i);
        Jobs.settle();
    }

    /** Opens the avatar dialog and picks a source; returns what the app asked the host for. */
    private IntentForResult avatarSource(Activity account, int source) throws Exception {
        account.findViewById(R.id.img_user_header_modify).performClick();
        Jobs.settle();
        // Picks the camera or album entry in the avatar dialog; the app's request to the host is
        // returned.
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        return shadowOf(account).getNextStartedActivityForResult();
    }

    /** Answers the host's camera, then its crop app, with images written where asked; returns the crop. */
    private File answer(Activity account, IntentForResult camera) throws Exception {
        // The app names the output file in EXTRA_OUTPUT. The test writes a JPEG there, as the
        // camera would, and answers RESULT_OK with no data.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        jpeg(photo);
        shadowOf(account).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(account).getNextStartedActivityForResult();
        // The crop must be started on the camera's photo.
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        jpeg(cropped);
        shadowOf(account).receiveResult(crop.intent, Activity.RESULT_OK, null);
        return cropped;
    }

    private static void jpeg(File file) throws Exception {
        // Creates the parent directories first, since the output path may not exist yet. Writes a
        // 30 by 30 single-colour JPEG at quality 90.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffe53935);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    // ---- input made through the app's own facade

    private UserModel serverCopy() throws Exception {
        // Fetches the signed-in user's details from the server through the facade and waits for
        // the reply.
        Reply<UserModel> detail = new Reply<>();
        facade.loadUserDetail(detail);
        return detail.await();
    }

    private void follow(UserModel user) throws Exception {
        Reply<String> reply = new Reply<>();
        facade.following(user, reply);
        reply.await();
    }

    /** Posts n small clips to a challenge as the current user, "clip 0" first. */
    private List<VideoModel> postVideos(int n, String challengeId) throws Exception {
        // Every upload sends the same small file. Title and challenge are set afterwards through
        // updateVideoInfo, and the updated video is what gets collected.
        File clip = new File(app.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        List<VideoModel> posted = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Uploaded adds the progress callback that uploadVideoFile takes on top of Reply.
            Uploaded upload = new Uploaded();
            facade.uploadVideoFile(clip.getPath(), upload);
            VideoModel video = upload.await();
            video.setTitle("clip " + i);
            video.setChallengeId(challengeId);
            Reply<VideoModel> update = new Reply<>();
            facade.updateVideoInfo(video, update);
            posted.add(update.await());
        }
        return posted;
    }

    /**
     * A Reply that also accepts upload progress and ignores it.
     */
    private static class Uploaded extends Reply<VideoModel> implements DataRequestListener.ProgressListener<VideoModel> {
        @Override
        public void progress(int progress) {
        }
    }

    /** n users follow the user and the user follows them; ends signed in as the user. */
    private void crowd(String me, int n) throws Exception {
        // Each crowd member is a new user with id me-i who follows user. user then signs in again
        // and follows each one back, so both of user's counts grow by n.
        UserModel user = Jobs.signIn(me, "Crowd Pleaser");
        List<UserModel> crowd = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            crowd.add(Jobs.signIn(me + "-" + i, "Crowd " + i));
            follow(user);
        }
        Jobs.signIn(me, "Crowd Pleaser");
        for (UserModel other : crowd)
            follow(other);
    }

    /** Posts a clip to the per-bomb challenge (seed: $0.10 a bomb) that 5 new users bomb 10 times each. */
    private UserModel earnFiveDollars(String me) throws Exception {
        // 5 fans times 10 bombs is 50 bombs; at $0.10 a bomb that comes to $5.00, the balance the
        // callers wait for.
        Jobs.signIn(me, "Earner");
        VideoModel clip = postVideos(1, "2").get(0);
        for (int i = 0; i < 5; i++) {
            Jobs.signIn(me + "-fan" + i, "Fan " + i);
            for (int b = 0; b < 10; b++) {
                Reply<Integer> bomb = new Reply<>();
                facade.videoAddBomb(clip, bomb);
                bomb.await();
            }
        }
        // Signs back in as the earner, so the caller continues as that user.
        return Jobs.signIn(me, "Earner");
    }

    /**
     * The second page of a list fails first (backend down), and the list is scrolled back a little,
     * so the next scroll to the end asks for that page again.
     */
    private static void failSecondPage(RecyclerView list) throws Exception {
        // 20 rows are the first page. Scrolling 100000 px reaches the end and sends the page-two
        // request to the dead address. settle lets it fail before the URL is restored, and moving
        // back 100 px lets the next scroll to the end ask again.
        Jobs.waitFor("the first page", () -> list.getAdapter().getItemCount() >= 20);
        String api = HttpConstants.apiBaseUrl;
        HttpConstants.apiBaseUrl = deadApi();
        list.scrollBy(0, 100000);
        Jobs.settle();
        HttpConstants.apiBaseUrl = api;
        list.scrollBy(0, -100);
    }

    private static String deadApi() throws Exception {
        // Port 0 lets the system pick a free port. The socket closes when the try ends, so the
        // returned URL names a port that nothing listens on anymore.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/api/v1";
        }
    }

    // ---- what the user sees

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String loadedUrl(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /**
     * Depth-first search for a shown TextView whose text equals text exactly. isShown also checks
     * the ancestors, so a view under a hidden parent does not count, and neither do partial
     * matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }
}
