/*
 * Tests that push messages and links reach the right screen. FCM intents go to the messaging and
 * instance-ID services, an Airship "opened" broadcast goes to the receiver, and browsable view
 * intents go to HomeActivity. Both openedByPush and openedByLink end in openedFromHome: it builds
 * HomeActivity with the intent and then builds whatever activity HomeActivity starts next, so each
 * case checks the final screen's content. Before every test, setUp points the app at the backend
 * and clears any stored user.
 */
package com.norbelor.game.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.norbelor.game.R;
import com.norbelor.game.activity.ChallengeDetailActivity;
import com.norbelor.game.activity.HomeActivity;
import com.norbelor.game.activity.UserProfileActivity;
import com.norbelor.game.activity.VideoPlayerActivity;
import com.norbelor.game.activity.WebActivity;
import com.norbelor.game.support.Jobs;
import com.urbanairship.UAirship;
import com.urbanairship.UrbanAirshipProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Push notifications (FCM, Urban Airship) and dynamic links, handed to the app's services,
 * receiver and HomeActivity as the host would; the screens they open load from the stand-in
 * backend (seed.json).
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndDeepLinkTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Sets HttpConstants.apiBaseUrl and uploadHost to the backend, so the screens opened later
        // load their data from it.
        Jobs.startBackend();
        // Deletes every stored user, including one left by an earlier test, so each test starts
        // signed out.
        Jobs.signOut();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void fcmMessagePostsNotificationOpeningHomeAndTokenRefreshReachesService() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The message carries only data extras and no "gcm.notification.body", and the next
        // assertion expects it to post nothing.
        Intent dataOnly = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "fcm").putExtra("type", "video");
        Robolectric.buildService(MyFirebaseMessagingService.class, dataOnly).create().startCommand(0, 1);
        assertEquals(0, shadowOf(manager).size());

        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.body", "A new challenge is live");
        // Each startCommand gets its own start id (1, 2, 3); flags are 0 throughout.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 2);
        // Index 0 is this message's notification, because the data-only message posted none.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("bangbang", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("bangbang"));
        assertEquals("A new challenge is live", shadowOf(notification).getContentText());
        // Tapping the notification opens HomeActivity, whatever screen the message is about.
        assertEquals(HomeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 3);
        // The refresh service is expected to log this same token under the tag "refreshedToken".
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(ShadowLog.getLogsForTag("refreshedToken").stream().anyMatch(log -> token.equals(log.msg)));
    }

    @Test
    public void airshipTakesOffAndOpenedNotificationOpensByTypeThroughHome() throws Exception {
        // The host creates the manifest's provider at app start (Robolectric does not); it takes off.
        Robolectric.buildContentProvider(UrbanAirshipProvider.class).create();
        // The checks below only hold once takeoff has finished: notifications are enabled and the
        // "bangbang" channel exists.
        assertTrue(UAirship.shared().getPushManager().getUserNotificationsEnabled());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("bangbang"));

        // The in-app JSON's extra.type picks the screen and extra.value names the item. For
        // example, video "v1" opens VideoPlayerActivity titled "Triple headshot at long range".
        Activity video = openedByPush("{\"extra\":{\"type\":\"video\",\"value\":\"v1\"}}");
        assertTrue(video instanceof VideoPlayerActivity);
        shows(video.findViewById(R.id.videoplayer_title), "Triple headshot at long range");
        Activity challenge = openedByPush("{\"extra\":{\"type\":\"challenge\",\"value\":\"2\"}}");
        assertTrue(challenge instanceof ChallengeDetailActivity);
        shows(challenge.findViewById(R.id.tv_total_bonus), "$200");
        Activity user = openedByPush("{\"extra\":{\"type\":\"user\",\"value\":\"seed-mia\"}}");
        assertTrue(user instanceof UserProfileActivity);
        shows(user.findViewById(R.id.tv_user_name), "Mia Blaze");
        // For type "web", the value is loaded as a URL in WebActivity's WebView, and a display
        // alert does not change the route.
        Activity web = openedByPush("{\"display\":{\"alert\":\"News\"},\"extra\":{\"type\":\"web\",\"value\":\"https://www.share-site.example/news\"}}");
        assertTrue(web instanceof WebActivity);
        assertEquals("https://www.share-site.example/news", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        // With no in-app extra, or with JSON cut off after "extra":, HomeActivity still opens but
        // starts nothing, so the result is null.
        assertNull(openedByPush(null));
        assertNull(openedByPush("{\"extra\":"));
    }

    @Test
    public void dynamicLinkOpensByTypeThroughHome() throws Exception {
        // Wraps the video URL in a dynamic link. It should open video v2 just as the plain link
        // would.
        Uri videoLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://www.share-site.example/video/v2"))
                .setDynamicLinkDomain("your-app-id.app.goo.gl")
                .buildDynamicLink().getUri();
        Activity video = openedByLink(videoLink);
        assertTrue(video instanceof VideoPlayerActivity);
        shows(video.findViewById(R.id.videoplayer_title), "Flick shot through smoke");
        // A plain https link works too: the path /activity/3 opens challenge 3, whose total bonus
        // reads "$300".
        Activity challenge = openedByLink(Uri.parse("https://www.share-site.example/activity/3"));
        assertTrue(challenge instanceof ChallengeDetailActivity);
        shows(challenge.findViewById(R.id.tv_total_bonus), "$300");
        ImageView cover = challenge.findViewById(R.id.img_cover);
        // The cover loads asynchronously, so this waits until it is a decoded bitmap.
        Jobs.waitFor("the challenge's cover", () -> cover.getDrawable() instanceof BitmapDrawable);

        // A /tag/ path is not routed, so HomeActivity starts no screen.
        assertNull(openedByLink(Uri.parse("https://www.share-site.example/tag/3")));
    }

    /** Opens an Airship notification with this in-app extra; the screen home opened, or null. */
    private Activity openedByPush(String inApp) throws Exception {
        Intent opened = new Intent("com.urbanairship.push.OPENED").putExtra("com.urbanairship.push.NOTIFICATION_ID", 1);
        if (inApp != null)
            opened.putExtra("com.urbanairship.in_app", inApp);
        // The receiver is called directly with the application as its context, so its start is
        // recorded on the application's shadow. getNextStartedActivity then consumes that start,
        // and each call sees only its own.
        new MyAirshipReceiver().onReceive(app, opened);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return openedFromHome(home);
    }

    /** Opens the link as the host would (it resolves to HomeActivity); the screen home opened, or null. */
    private Activity openedByLink(Uri link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolves through the manifest's intent filters, so this also checks that HomeActivity
        // claims the link for VIEW plus BROWSABLE.
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return openedFromHome(view);
    }

    private static Activity openedFromHome(Intent intent) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Runs work that was posted to the main looper during setup before asking what
        // HomeActivity started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        if (next == null)
            return null;
        // asSubclass throws if the started component is not an Activity.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Passes the started intent on, so the screen reads its own extras.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void shows(TextView view, String text) throws InterruptedException {
        // The text is filled in from a backend reply on the main looper, so this waits for it
        // (about ten seconds at most) instead of reading it once.
        Jobs.waitFor("\"" + text + "\"", () -> text.equals(view.getText().toString()));
    }
}
