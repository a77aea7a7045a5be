/*
 * Robolectric tests that drive LoginActivity from a provider tap to its outcome. signIn builds the
 * screen from loginIntent, taps a provider button and answers the screen that tap started with the
 * given result code and data, as the system would. The returned activity then goes to one of two
 * checkers. assertSignedIn waits for the activity to finish, then checks the result code, the
 * login broadcast, the bonus toast, the facade's user, the Realm row that holds a token and one
 * follow-up request. loginError waits for the error dialog and checks that the screen stayed open
 * with no user signed in.
 */
package com.norbelor.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.norbelor.game.R;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.support.Jobs;
import com.norbelor.game.view.dialog.LoadingDialog;
import com.norbelor.sdk.realm.RealmManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.TimerTask;

/** Job 2: sign in (LoginActivity) through each provider's stand-in, Firebase Auth and POST /users. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /**
     * Launch intent that signIn reads, so each test must set it before its first signIn. The first
     * test takes it from the home header's click; the second builds it directly.
     */
    private Intent loginIntent;

    /** Opens LoginActivity as the home header does, taps a provider and answers its sign-in screen. */
    private LoginActivity signIn(int provider, int resultCode, Intent data) {
        // Cleared so that showedToast in assertSignedIn sees only the toasts shown since this
        // sign-in began.
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // The tap makes LoginActivity start the provider's screen for a result. The next two lines
        // take that request off the queue and answer it.
        login.findViewById(provider).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(started.intent, resultCode, data);
        return login;
    }

    /**
     * Returns the error dialog's text after checking that the failure left the activity open and
     * the facade without a user. The dialog is dismissed so that the next call's wait cannot match
     * it again: a dismissed dialog fails the isShowing check.
     */
    private static String loginError(LoginActivity login) throws InterruptedException {
        // the error dialog is posted 100 ms after the failure
        Jobs.waitFor("the error dialog", () -> {
            // Each poll moves the main looper's clock on by 100 ms, so the delayed post gets a
            // chance to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Both checks are needed, because the latest dialog may be of another kind or one that
            // was dismissed earlier.
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(login.isFinishing());
        assertNull(GameVideoFacade.shareInstance().currentUser);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    private static void assertSignedIn(LoginActivity login, String source) throws InterruptedException {
        // Success is judged by LoginActivity finishing itself. The failure path asserts the
        // opposite.
        Jobs.waitFor("the sign-in", login::isFinishing);
        assertEquals(101, shadowOf(login).getResultCode());
        // Only the last broadcast is checked, since earlier sign-ins in the same test also
        // broadcast.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.norbelor.game.login", broadcasts.get(broadcasts.size() - 1).getAction());
        // a new user gets the register bonus (seed: 10 bombs, 50 XP)
        assertTrue(ShadowToast.showedToast("+10 bombs\t+50 XP"));
        UserModel user = GameVideoFacade.shareInstance().currentUser;
        assertEquals(source, user.getSource());
        // The stored row is taken as the first UserModel with a non-empty token. Matching
        // third-party ids shows that it is this user's row.
        UserModel stored = RealmManager.getRealm().where(UserModel.class).isNotEmpty("token").findFirst();
        assertEquals(user.getThirdId(), stored.getThirdId());
        // later requests carry the new session
        Jobs.Reply<UserModel> detail = new Jobs.Reply<>();
        GameVideoFacade.shareInstance().loadUserDetail(detail);
        assertEquals(user.getId(), detail.await().getId());
    }

    @Test
    public void eachProviderSignsInTheUserItHandsIn() throws Exception {
        Jobs.startBackend();
        Jobs.signOut();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Tapping the header while signed out starts LoginActivity. The started intent is kept so
        // that every signIn opens the screen the way home does.
        home.get().findViewById(R.id.user_info_layout).performClick();
        loginIntent = shadowOf(home.get()).getNextStartedActivity();

        String n = String.valueOf(System.nanoTime());
        // Each provider answers with its own extra keys. The displayName, name and userName values
        // come back in the welcome toasts.
        LoginActivity login = signIn(R.id.tv_google, Activity.RESULT_OK, new Intent().putExtra("id", "g" + n)
                .putExtra("idToken", "google-" + n).putExtra("email", n + "@example.com").putExtra("displayName", "Gia " + n));
        assertSignedIn(login, "google.com");
        assertEquals("Welcome, Gia " + n, ShadowToast.getTextOfLatestToast());
        // Home is paused and resumed before its header is read, so its resume can pick up the
        // signed-in user.
        home.pause().resume();
        assertEquals("Gia " + n, ((TextView) home.get().findViewById(R.id.tv_user_name)).getText().toString());

        // Signing out between providers keeps every sign-in a fresh one with its own bonus.
        Jobs.signOut();
        assertSignedIn(signIn(R.id.tv_facebook, Activity.RESULT_OK, new Intent().putExtra("access_token", "facebook-" + n)
                .putExtra("name", "Fay " + n).putExtra("picture", "http://127.0.0.1/fay.png")), "facebook.com");
        assertEquals("Welcome, Fay " + n, ShadowToast.getTextOfLatestToast());
        assertEquals("http://127.0.0.1/fay.png", GameVideoFacade.shareInstance().currentUser.getPictureUrl());
        Jobs.signOut();
        assertSignedIn(signIn(R.id.tv_twitter, Activity.RESULT_OK, new Intent().putExtra("token", "twitter-" + n)
                .putExtra("secret", "s").putExtra("userName", "tim" + n)), "twitter.com");
        assertEquals("Welcome, tim" + n, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedCancelledAndTimedOutSignInsShowTheErrorAndSignInNobody() throws Exception {
        Jobs.startBackend();
        Jobs.signOut();
        // Built directly here, with no home screen behind it.
        loginIntent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);

        assertEquals("Login failed: no network", loginError(signIn(R.id.tv_facebook, Activity.RESULT_OK, new Intent().putExtra("error", "no network"))));
        assertEquals("Login failed: Authorization failed, request was canceled.", loginError(signIn(R.id.tv_twitter, Activity.RESULT_CANCELED, null)));
        // For this button the reason shown is the statusCode extra followed by a colon and a
        // space.
        assertEquals("Login failed: 12501: ", loginError(signIn(R.id.tv_google, Activity.RESULT_CANCELED, new Intent().putExtra("statusCode", 12501))));
        // Facebook's screen cancelled: no error, and the loading dialog the tap opened closes
        signIn(R.id.tv_facebook, Activity.RESULT_CANCELED, null);
        // Settled first so that any dismissal has run before the dialog is inspected.
        Jobs.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // a token Firebase refuses
        assertTrue(loginError(signIn(R.id.tv_facebook, Activity.RESULT_OK, new Intent().putExtra("access_token", ""))).startsWith("Login failed: The supplied auth credential"));

        // Google's screen never answers: the 30 s time-out fires, and an answer after it is dropped
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // Tapped by hand rather than through signIn, because signIn answers the screen at once and
        // the time-out could never fire.
        login.findViewById(R.id.tv_google).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The pending task is read from the private timeoutTask field and run on a thread of its
        // own, as a java.util.Timer would run it. This fires the time-out without waiting the full
        // delay. join makes sure it has run before the dialog is awaited.
        java.lang.reflect.Field task = LoginActivity.class.getDeclaredField("timeoutTask");
        task.setAccessible(true);
        Thread timer = new Thread(((TimerTask) task.get(login))::run);
        timer.start();
        timer.join();
        assertEquals("Login failed: Timed out, please try again", loginError(login));
        String n = String.valueOf(System.nanoTime());
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("id", "late" + n).putExtra("idToken", "late-" + n));
        Jobs.settle();
        assertNull(GameVideoFacade.shareInstance().currentUser);
        assertFalse(login.isFinishing());
    }
}
