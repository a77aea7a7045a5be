package com.norbelor.game.domain.repository.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.norbelor.game.R;
import com.norbelor.game.activity.HomeActivity;
import com.norbelor.game.activity.LoginActivity;
import com.norbelor.game.activity.MessageActivity;
import com.norbelor.game.application.AppSettings;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.support.Jobs;
import com.norbelor.sdk.realm.RealmManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Job 3: a reply with code 2000200 or 2000300 ends the session on the device. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryJobTest {

    /** What another device does with the account, straight to the backend. */
    private static void elsewhere(String path, String token, String thirdId) throws Exception {
        // Posts straight to the backend's API with a fresh OkHttpClient, so nothing is stored on
        // this device; the app only finds out from its own next reply.
        Request.Builder request = new Request.Builder().url(HttpConstants.apiBaseUrl + path)
                .post(new FormBody.Builder().add("thirdId", thirdId).build());
        // Only the logout call sends the session token; the sign-in call to "/users" goes without
        // one.
        if (token != null)
            request.header("Authentication", token);
        // The reply is closed unread: its status is not checked, so a failing backend shows up
        // later as a missing dialog.
        new OkHttpClient().newCall(request.build()).execute().close();
    }

    /** The logged-out dialog is up on the screen in front, the stored user is gone, and OK opens LoginActivity. */
    private static void assertLoggedOutOn(Activity front) throws Exception {
        // The backend's reply comes back on the main looper some time after the screen acted, so
        // this polls instead of checking once.
        Jobs.waitFor("the logged-out dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertNull(GameVideoFacade.shareInstance().currentUser);
        assertNull(RealmManager.getRealm().where(UserModel.class).isNotEmpty("token").findFirst());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(front.getString(R.string.error_message_logged_out),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work run before the started activity is read.
        Jobs.settle();
        assertEquals(LoginActivity.class.getName(), shadowOf(front).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEndedSessionLogsTheUserOutOnTheScreenInFront() throws Exception {
        Jobs.startBackend();
        // Clears any user an earlier test left stored, so the sign-in below is the only session.
        Jobs.signOut();
        // The nanoTime suffix gives each run a new account on the backend.
        UserModel user = Jobs.signIn("expiry-" + System.nanoTime(), "Eve Expiry");

        // 2000200: the session was ended elsewhere. The home screen's first open of the day asks for
        // the day's reward, and its reply comes after the user has moved on to messages
        elsewhere("/user/" + user.getId() + "/logout", user.realmGet$token(), user.getThirdId());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).create().start().resume();
        home.get().findViewById(R.id.iv_message).performClick();
        ActivityController<MessageActivity> messages = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).create().start().resume();
        // Home goes to the background before its reply is handled, so the dialog must show on the
        // messages screen in front.
        home.pause().stop();
        assertLoggedOutOn(messages.get());
        messages.pause().stop();

        // 2000300: the account signed in on another device; the 10-minute reward call meets it
        user = Jobs.signIn(user.getThirdId(), "Eve Expiry");
        // Signing the account in again with no token stands for another device's login.
        elsewhere("/users", null, user.getThirdId());
        // 10 * 60 - 1 = 599 seconds, one second short of the 10-minute mark.
        AppSettings.setForegroundTimeToday(RuntimeEnvironment.getApplication(), 10 * 60 - 1L);
        // setup() runs the whole launch sequence through resume and makes the activity visible.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertLoggedOutOn(home.get());
        home.pause().stop();
    }
}
