package com.norbelor.game.support;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.TagModel;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.domain.repository.network.http.HttpConstants;
import com.norbelor.sdk.realm.RealmManager;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.backend.StandInBackend;

/**
 * What the job tests share: the stand-in backend on loopback with the app pointed at it, waiting for
 * replies that the okhttp layer hands over on the main looper, and a signed-in user.
 */
public final class Jobs {

    private Jobs() {
    }

    /**
     * Starts the stand-in backend (once: it keeps running, since the facade keeps the upload host it
     * first sees) and points the app's API and upload settings at it.
     */
    public static String startBackend() throws Exception {
        String backend = StandInBackend.start();
        HttpConstants.apiBaseUrl = backend + "/api/v1";
        HttpConstants.uploadHost = backend.substring("http://".length());
        return backend;
    }

    /**
     * Signs the current user out on this device, as the facade does after a logout, together with
     * any user an earlier test left stored (the Realm stand-in outlives each test).
     */
    public static void signOut() {
        // Runs deleteUser at least once, so the facade's current user is cleared even when nothing
        // is stored, then repeats until no stored user with a token is left.
        do
            GameVideoFacade.shareInstance().deleteUser();
        while (RealmManager.getRealm().where(UserModel.class).isNotEmpty("token").findFirst() != null);
    }

    /** Runs the main looper until the condition holds, or fails after about ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of a 50 ms sleep: about 10 seconds, plus the time spent idling.
        for (int i = 0; i < 200; i++) {
            // Idles before checking, so a reply already posted is handled before the first check.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** The row's texts read on the colour behind them (the nearest plain background up the views). */
    public static void assertReadable(View row, int... textIds) {
        for (int id : textIds) {
            TextView text = row.findViewById(id);
            View behind = text;
            // The view needs an ancestor, or itself, with a plain colour background; the walk
            // stops at the first one it finds.
            while (!(behind.getBackground() instanceof ColorDrawable))
                behind = (View) behind.getParent();
            // Luminance runs from 0 to 1, and the gap may go either way: white text on black gives
            // 1.0, and anything within 0.4 fails.
            float gap = Color.luminance(text.getCurrentTextColor()) - Color.luminance(((ColorDrawable) behind.getBackground()).getColor());
            assertTrue(text.getText() + " on its background", Math.abs(gap) > 0.4);
        }
    }

    /**
     * A finger's tap at (x, y) in the view, once the view is drawn as on a screen: down, up, and
     * the wait for a second tap that does not come.
     */
    public static void tap(View view, float x, float y) {
        // The view must already be laid out: a width or height of 0 makes createBitmap throw.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, well short of a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Moves the looper past the double-tap timeout (300 ms by default gives 350 ms), so a
        // gesture detector reports a single tap.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 50, TimeUnit.MILLISECONDS);
    }

    /** A tap in the middle of the view. */
    public static void tap(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Runs the main looper for a while, for replies that are expected to change nothing. */
    public static void settle() throws InterruptedException {
        // About half a second of idling; unlike waitFor, nothing is checked.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** Registers (or signs in again) a user through the facade, as LoginActivity does; it becomes the current user. */
    public static UserModel signIn(String thirdId, String name) throws InterruptedException {
        UserModel model = new UserModel();
        model.setThirdId(thirdId);
        model.setName(name);
        model.setEmail(thirdId + "@example.com");
        model.setSource("google.com");
        Reply<ArrayList<Object>> login = new Reply<>();
        GameVideoFacade.shareInstance().userLogin(model, login);
        // The login reply's first element is the user.
        return (UserModel) login.await().get(0);
    }

    /**
     * Uploads a few bytes as a video of the current user, and as its cover, and publishes it to the
     * challenge with the tags (titles; a new title makes a new tag), through the facade as
     * VideoUploadActivity does.
     */
    public static VideoModel postVideo(String title, String challengeId, String... tags) throws Exception {
        File file = File.createTempFile("clip", ".mp4");
        Files.write(file.toPath(), new byte[] {0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        Reply<VideoModel> upload = new Reply<>();
        GameVideoFacade.shareInstance().uploadVideoFile(file.getPath(), upload);
        VideoModel video = upload.await();
        Reply<String> cover = new Reply<>();
        // The same file serves as the cover; only the fact that the upload finished is used.
        GameVideoFacade.shareInstance().uploadVideoCover(file.getPath(), cover);
        cover.await();
        video.setTitle(title);
        video.setChallengeId(challengeId);
        ArrayList<TagModel> list = new ArrayList<>();
        for (String tag : tags) {
            TagModel model = new TagModel();
            model.realmSet$title(tag);
            list.add(model);
        }
        video.setTags(list);
        Reply<VideoModel> update = new Reply<>();
        GameVideoFacade.shareInstance().updateVideoInfo(video, update);
        // The video the backend sends back after the update, not the local object.
        return update.await();
    }

    /** Deletes the current user's account, with the user's videos, comments and follows. */
    public static void deleteAccount() throws InterruptedException {
        Reply<String> delete = new Reply<>();
        GameVideoFacade.shareInstance().deleteAccount(delete);
        delete.await();
    }

    /** Hands a facade's list reply to the reply. */
    public static <T> DataRequestListener.ListDataListener<T> list(final Reply<ArrayList<T>> reply) {
        return new DataRequestListener.ListDataListener<T>() {
            @Override
            public void beginRequest() {
            }

            @Override
            public void success(ArrayList<T> data) {
                reply.success(data);
            }

            @Override
            public void failed(GameVideoException e) {
                reply.failed(e);
            }
        };
    }

    /** Keeps one facade reply. */
    public static class Reply<T> implements DataRequestListener.ProgressListener<T> {
        public T data;
        public GameVideoException error;
        /**
         * Set on either outcome. await waits on this rather than on data, since a success may
         * carry null.
         */
        public boolean done;

        @Override
        public void progress(int progress) {
        }

        @Override
        public void beginRequest() {
        }

        @Override
        public void success(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void failed(GameVideoException e) {
            error = e;
            done = true;
        }

        /** The data, or a failure when the request failed. */
        public T await() throws InterruptedException {
            waitFor("a reply from the stand-in backend", () -> done);
            // fail throws, so data is returned only after a success.
            if (error != null)
                fail("request failed with code " + error.code + ": " + error.getMessage());
            return data;
        }

        /** The error the request ended with, or a failure when it succeeded. */
        public GameVideoException awaitError() throws InterruptedException {
            waitFor("a reply from the stand-in backend", () -> done);
            // fail throws, so the error is returned only after a failure.
            if (error == null)
                fail("request succeeded: " + data);
            return error;
        }
    }
}
