/*
 * Drives the challenge screen's add-video flow end to end under Robolectric, from the storage
 * permission request through the gallery pick and trimming on the clip screen to the upload
 * screen's cover, title, tags and submit. The helpers share static Robolectric state: the shadow
 * decoder's per-path lengths and frames, HostMediaStore.picked, and each activity's queue of
 * started intents. started() and picked() drain that queue so each later lookup sees only new
 * starts. Real videos come from the machine's ffmpeg and are inspected with ffprobe, so both
 * programs must be on the path.
 */
package com.norbelor.game.activity;

import static com.norbelor.game.activity.ChallengeDetailJobTest.list;
import static com.norbelor.game.activity.ChallengeDetailJobTest.openChallenge;
import static com.norbelor.game.activity.ChallengeDetailJobTest.text;
import static com.norbelor.game.activity.ChallengeDetailJobTest.waitForLists;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.norbelor.game.R;
import com.norbelor.game.adapter.HotAndLatestVideoAdapter;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.support.HostMediaStore;
import com.norbelor.game.support.Jobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Adding a video to a challenge: storage permission, the gallery pick, trimming on the clip
 * screen with the ffmpeg stand-in, and the upload screen (Qiniu upload to the stand-in backend,
 * cover, title, tags, submit). The host's gallery and video decoder are stood in for here: a
 * MediaStore provider that answers with a real file made by ffmpeg, and Robolectric's
 * MediaMetadataRetriever and MediaPlayer shadows told that file's length and frames.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadJobTest {

    /**
     * Both storage permissions in the order the app must request them. assertArrayEquals in
     * pickFrom also checks this order, and answerStorage reports one result per entry in the same
     * order.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void startBackend() throws Exception {
        // Runs before every test, so each test gets a started backend and a registered provider
        // before any screen opens.
        Jobs.startBackend();
        // Registering under MediaStore.AUTHORITY routes the app's queries on the picked content
        // URI to HostMediaStore rather than the platform's media store.
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * A single-colour 64x48 frame, the same size as the generated videos. Different colours keep
     * the first frame apart from the later ones.
     */
    static Bitmap frame(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The decoder's answers for a file: its length, and (when given) its frames every 50 ms. */
    static void decoder(String path, int seconds, Bitmap first, Bitmap rest) {
        // The length is stored as milliseconds in text form, so 25 s becomes "25000". Even 3700 s
        // (3,700,000) fits in an int.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        // The MediaPlayer shadow keeps its own table of lengths, so the same duration is
        // registered there too, with a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        // Frames go in every 50,000 µs up to and including the length, using long arithmetic. For
        // 25 s that is 500 frames. None are added when rest is null.
        for (long us = 50000; rest != null && us <= seconds * 1000000L; us += 50000)
            ShadowMediaMetadataRetriever.addFrame(path, us, rest);
        // The time-0 frame is registered separately, so the first frame can differ from all the
        // others.
        if (first != null)
            ShadowMediaMetadataRetriever.addFrame(path, 0, first);
    }

    /**
     * A real video of that many seconds made with the machine's ffmpeg (a key frame every 5 frames,
     * no two frames alike), known to the decoder.
     */
    static File video(int seconds, boolean withFrames) throws Exception {
        File file = File.createTempFile("picked", ".mp4");
        file.deleteOnExit();
        // testsrc2 at 64x48 with -g 5 places a key frame every 5 frames. Videos over 60 s use 1
        // fps instead of 5, which keeps the 960 s and 3700 s files small. A 25 s video gives 125
        // frames with one key frame per second.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc2=duration=" + seconds + ":size=64x48:rate=" + (seconds > 60 ? 1 : 5), "-g", "5", "-pix_fmt", "yuv420p", file.getPath())
                .redirectErrorStream(true).start();
        // ffmpeg's exit code must be 0, or the test fails here before the decoder learns anything
        // about the file.
        assertEquals(0, ffmpeg.waitFor());
        // With withFrames false only the length is known, so any frame request for this file finds
        // nothing.
        decoder(file.getPath(), seconds, withFrames ? frame(Color.MAGENTA) : null, withFrames ? frame(Color.CYAN) : null);
        return file;
    }

    /** Add, storage granted, the challenge's dialog, continue: returns the gallery pick it starts. */
    static ShadowActivity.IntentForResult pickFrom(ChallengeDetailActivity detail) throws InterruptedException {
        // Tapping add must request exactly the two storage permissions before anything else opens.
        detail.findViewById(R.id.img_add).performClick();
        assertArrayEquals(STORAGE, shadowOf(detail).getLastRequestedPermission().requestedPermissions);
        return granted(detail);
    }

    /** The platform's permission screen grants the storage request; the challenge's dialog, continue: the gallery pick. */
    static ShadowActivity.IntentForResult granted(ChallengeDetailActivity detail) throws InterruptedException {
        // Granting in the shadow application makes later permission checks pass. The request still
        // has to be answered separately so the activity's callback runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        answerStorage(detail, PackageManager.PERMISSION_GRANTED);
        // After the grant, the newest dialog is expected to be the challenge's own dialog, whose
        // continue button starts the gallery pick.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Headshot Heroes", text(dialog, R.id.tv_title));
        dialog.findViewById(R.id.btn_continue).performClick();
        return started(detail, Intent.ACTION_PICK);
    }

    /** The platform's permission screen answers the storage request with that result for both. */
    static void answerStorage(ChallengeDetailActivity detail, int result) throws InterruptedException {
        // Under Robolectric a permission request appears as a started activity with
        // ACTION_REQUEST_PERMISSIONS. Answering that intent through receiveResult delivers the
        // names and results to the activity's permission callback.
        ShadowActivity.IntentForResult asked = started(detail, PackageManager.ACTION_REQUEST_PERMISSIONS);
        shadowOf(detail).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result, result}));
    }

    /**
     * Waits until the newest activity start is that action or class, and takes it off Robolectric's
     * two lists of starts (every start is on both).
     */
    static ShadowActivity.IntentForResult started(Activity activity, String actionOrClass) throws InterruptedException {
        // Polls until the next queued start matches. peekNextStartedActivity only looks, so
        // nothing is consumed while waiting. A match can be either the intent's action or its
        // component's class name.
        Jobs.waitFor(actionOrClass, () -> {
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            return intent != null && (actionOrClass.equals(intent.getAction())
                    || intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName()));
        });
        // The start is removed from both lists. Otherwise the next peek would still see it, and
        // later waits would match stale starts.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The gallery answers the pick with that file; returns what the app starts then, if anything. */
    static Intent picked(ChallengeDetailActivity detail, ShadowActivity.IntentForResult pick, File file) {
        // Clears earlier starts so the returned intent can only be one caused by this result.
        while (shadowOf(detail).getNextStartedActivity() != null)
            shadowOf(detail).getNextStartedActivityForResult();
        // The provider reads this static field when answering the query, so it must be set before
        // the result is delivered.
        HostMediaStore.picked = file;
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "7")));
        // Returns null when the app refuses the pick, as it does for unknown, too short or too
        // long videos.
        return shadowOf(detail).getNextStartedActivity();
    }

    static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at the view's vertical centre, with its down time and event time
        // both set to now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    /** The times in the source of the first and last frames that the clip kept (ffprobe's packet hashes). */
    static double[] keptSpan(File source, String clip) throws Exception {
        // Packets are matched by the MD5 of their data. Every clip packet must appear
        // byte-identical in the source, or get returns null and unboxing it throws.
        Map<String, Double> times = packets(source.getPath());
        // Starts at MAX_VALUE and -1, so the min and max take the first real time. An empty clip
        // would return these values unchanged.
        double[] span = {Double.MAX_VALUE, -1};
        for (String hash : packets(clip).keySet()) {
            span[0] = Math.min(span[0], times.get(hash));
            span[1] = Math.max(span[1], times.get(hash));
        }
        return span;
    }

    static Map<String, Double> packets(String path) throws Exception {
        // With csv=p=0 each output line reads pts_time,data_hash for one video packet, which is
        // why the split takes index 0 as the time and index 1 as the hash.
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries",
                "packet=pts_time,data_hash", "-show_data_hash", "md5", "-of", "csv=p=0", path).start();
        Map<String, Double> times = new HashMap<>();
        // If two packets share a hash, the later line's time replaces the earlier one.
        for (String line : new String(ffprobe.getInputStream().readAllBytes()).trim().split("\n"))
            times.put(line.split(",")[1], Double.valueOf(line.split(",")[0]));
        return times;
    }

    /** Drags the seek bar's start or end handle to that share of the video. */
    static void drag(VideoClipActivity clip, boolean end, float share) throws InterruptedException {
        View bar = clip.findViewById(R.id.video_seek_bar);
        // Each handle is 12 dp, converted to pixels. The track for the share runs between the
        // handles, from handle to width minus handle.
        float handle = 12 * clip.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        // The press lands on the centre of the chosen handle, half a handle in from the bar's left
        // or right edge.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, end ? bar.getWidth() - handle / 2 : handle / 2, bar.getHeight() / 2f, 0);
        // The same press is dispatched again until the bar consumes it, which happens once it
        // knows the video's length.
        Jobs.waitFor("the video's length on the seek bar", () -> bar.dispatchTouchEvent(down));
        // The target is handle plus the track times share. For a 320 px bar at density 1 and share
        // 0.16, that is 12 + 296 × 0.16 = 59.36 px.
        touch(bar, MotionEvent.ACTION_MOVE, handle + (bar.getWidth() - 2 * handle) * share);
        touch(bar, MotionEvent.ACTION_UP, handle + (bar.getWidth() - 2 * handle) * share);
        // Lets the main looper run what the release queued before the caller reads the screen.
        Jobs.settle();
    }

    static RecyclerView tagRows(Activity search) throws InterruptedException {
        RecyclerView rows = search.findViewById(R.id.recycler_tags);
        // Waits until the search screen has laid out at least one tag row.
        Jobs.waitFor("the tags", () -> rows.getChildCount() > 0);
        return rows;
    }

    /** The snackbar's text, once the one before it is gone. */
    static String snackbar(Activity activity) {
        // Idling 100 ms lets the new snackbar appear. Idling 3 s afterwards lets it leave, so the
        // next call reads the next snackbar and not this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String text = text(activity, R.id.snackbar_text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return text;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addsATrimmedVideoToTheChallenge() throws Exception {
        // The nanoTime suffix gives each run a new account, so repeated runs don't collide on the
        // backend.
        Jobs.signIn("uploader-" + System.nanoTime(), "Clip Maker");
        ChallengeDetailActivity detail = openChallenge(0);
        waitForLists(detail);
        File picked = video(25, true);
        // Robolectric only records started activities, so the clip screen is built by hand from
        // the intent the pick produced.
        VideoClipActivity clip = Robolectric.buildActivity(VideoClipActivity.class, picked(detail, pickFrom(detail), picked)).setup().get();
        // On the 25 s video, 0.16 is 4 s for the start and 0.88 is 22 s for the end, an 18 s clip.
        drag(clip, false, 0.16f);
        drag(clip, true, 0.88f);
        // Must come before done. The upload screen asks the decoder about the clip's output file,
        // which needs this 18 s length and these frames.
        decoder(clip.getCacheDir() + "/video_clip/tmp.mp4", 18, frame(Color.MAGENTA), frame(Color.CYAN));
        clip.findViewById(R.id.btn_done).performClick();
        ShadowActivity.IntentForResult uploadIntent = started(clip, VideoUploadActivity.class.getName());
        // 4 s to 22 s chosen: the clip holds the source's frames from 4 s to 22 s (the copy ends on a whole key frame group)
        double[] kept = keptSpan(picked, uploadIntent.intent.getStringExtra("videoUrl"));
        // 0.3 s allows one frame step at 5 fps (0.2 s). The end's 1 s allows for one 5-frame
        // group.
        assertEquals(4, kept[0], 0.3);
        assertEquals(22, kept[1], 1);

        VideoUploadActivity upload = Robolectric.buildActivity(VideoUploadActivity.class, uploadIntent.intent).setup().get();
        ImageView cover = upload.findViewById(R.id.img_cover);
        // Both the cover image and the change-cover link must be present before the cover can be
        // changed.
        Jobs.waitFor("the upload and the first frame", () -> cover.getDrawable() != null
                && upload.findViewById(R.id.tv_change_cover).getVisibility() == View.VISIBLE);
        // The progress reaches 100% and the cover is fully opaque (alpha 255).
        assertEquals("100%", text(upload, R.id.tv_progress));
        assertEquals(255, cover.getImageAlpha());

        upload.findViewById(R.id.tv_change_cover).performClick();
        ShadowActivity.IntentForResult coverIntent = started(upload, VideoChangeCoverActivity.class.getName());
        Activity covers = Robolectric.buildActivity(VideoChangeCoverActivity.class, coverIntent.intent).setup().get();
        ViewGroup frames = covers.findViewById(R.id.recycler_frames);
        Jobs.waitFor("the frames", () -> frames.getChildCount() > 2);
        // Picks the third frame, index 2. That is why the wait above needs more than two rows.
        frames.getChildAt(2).performClick();
        covers.findViewById(R.id.btn_done).performClick();
        // Robolectric does not pass results between the hand-built activities, so the cover
        // screen's result is delivered here by hand.
        shadowOf(upload).receiveResult(coverIntent.intent, shadowOf(covers).getResultCode(), shadowOf(covers).getResultIntent());
        // The file path kept here is compared later, byte for byte, with the posted cover.
        File chosen = new File(shadowOf(covers).getResultIntent().getStringExtra("CHANGE_IMAGE_RESULT"));

        ((EditText) upload.findViewById(R.id.edit_name)).setText("My first clip");
        // Focusing the tag field opens the tag search instead of allowing typing.
        upload.findViewById(R.id.et_tag).requestFocus();
        ShadowActivity.IntentForResult tagsIntent = started(upload, SearchTagActivity.class.getName());
        SearchTagActivity search = Robolectric.buildActivity(SearchTagActivity.class, tagsIntent.intent).setup().get();
        tagRows(search);
        ((EditText) search.findViewById(R.id.et_tag)).setText("Headshot");
        RecyclerView rows = search.findViewById(R.id.recycler_tags);
        // Typing "Headshot" must narrow the rows to exactly one, and tapping that row selects it.
        Jobs.waitFor("the found tags", () -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        search.findViewById(R.id.img_back).performClick();
        shadowOf(upload).receiveResult(tagsIntent.intent, shadowOf(search).getResultCode(), null);
        // The count shows the tags chosen against the limit of five.
        assertEquals("1/5", text(upload, R.id.tv_tags_num));

        upload.findViewById(R.id.btn_done).performClick();
        // Submitting finishes the upload screen once the post is done, and a success toast is
        // shown.
        Jobs.waitFor("the post", upload::isFinishing);
        assertEquals(upload.getString(R.string.video_upload_success), ShadowToast.getTextOfLatestToast());
        // Passing the upload's result back to the clip screen makes it finish as well.
        shadowOf(clip).receiveResult(uploadIntent.intent, shadowOf(upload).getResultCode(), null);
        assertTrue(clip.isFinishing());

        // Refreshing reloads the lists. The new post is expected first in list 1.
        detail.onRefresh();
        Jobs.waitFor("the video in the new list", () -> "My first clip".equals(text(list(detail, 1).getChildAt(0), R.id.tv_describe)));
        VideoModel posted = ((HotAndLatestVideoAdapter) list(detail, 1).getAdapter()).getVideos().get(0);
        assertEquals("Clip Maker", posted.getUser().getName());
        assertEquals("Headshot", posted.getTags().get(0).realmGet$title());
        // The cover URL the backend stores must serve exactly the bytes of the chosen frame's
        // file.
        try (InputStream in = new URL(posted.getCover()).openStream()) {
            assertArrayEquals(Files.readAllBytes(chosen.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void refusesWhatItCannotTake() throws Exception {
        Jobs.signIn("refused-" + System.nanoTime(), "Too Long");
        ChallengeDetailActivity detail = openChallenge(0);
        waitForLists(detail);
        // an interrupted request (an empty answer) counts as cancelled: nothing opens
        Dialog before = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.img_add).performClick();
        // A cancelled result with no data counts as no answer, and the latest dialog stays the
        // same object.
        shadowOf(detail).receiveResult(started(detail, PackageManager.ACTION_REQUEST_PERMISSIONS).intent, Activity.RESULT_CANCELED, null);
        assertSame(before, ShadowDialog.getLatestDialog());
        // storage denied: the app explains and can ask again
        detail.findViewById(R.id.img_add).performClick();
        // Kept so that asking again can be shown as a new request object.
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        answerStorage(detail, PackageManager.PERMISSION_DENIED);
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.request_permission_storage_denied), text(denied.getWindow().getDecorView(), android.R.id.message));
        // The positive button on the denial dialog requests the permissions again.
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.settle();
        assertNotSame(request, shadowOf(detail).getLastRequestedPermission());

        // asked again, granted; picked videos without a length, under 15 s or over an hour
        ShadowActivity.IntentForResult pick = granted(detail);
        File unknown = File.createTempFile("picked", ".mp4");
        unknown.deleteOnExit();
        // An empty file has no length registered with the decoder, so the app refuses it as too
        // short and opens no clip screen.
        assertNull(picked(detail, pick, unknown));
        assertEquals(detail.getString(R.string.error_video_time_too_short), ShadowToast.getTextOfLatestToast());
        // 10 s is under the 15 s minimum.
        assertNull(picked(detail, pick, video(10, false)));
        assertEquals(detail.getString(R.string.error_video_time_too_short), ShadowToast.getTextOfLatestToast());
        // 3700 s is over an hour.
        assertNull(picked(detail, pick, video(3700, false)));
        assertEquals(detail.getString(R.string.error_video_time_too_long), ShadowToast.getTextOfLatestToast());

        // clips under 15 s (nothing chosen yet) or over 15 minutes
        VideoClipActivity clip = Robolectric.buildActivity(VideoClipActivity.class, picked(detail, pick, video(960, false))).setup().get();
        // Done with no span chosen asks for a new selection.
        clip.findViewById(R.id.btn_done).performClick();
        assertEquals(clip.getString(R.string.error_select_again), ShadowToast.getTextOfLatestToast());
        // Dragging the end to the full length gives a 0 to 960 s span, over the 15-minute limit.
        drag(clip, true, 1f);
        clip.findViewById(R.id.btn_done).performClick();
        assertEquals(clip.getString(R.string.error_clip_time_too_long), ShadowToast.getTextOfLatestToast());
        Jobs.settle();
        // None of the refusals started another screen.
        assertNull(shadowOf(clip).peekNextStartedActivity());
    }

    @Test
    public void uploadChecksCoverTitleTagsAndAsksBeforeLeaving() throws Exception {
        Jobs.signIn("checks-" + System.nanoTime(), "Careful Poster");
        // Posts a video carrying a newly named tag before the screens open, so the tag search can
        // show at least six rows.
        Jobs.postVideo("Sixth tag", "1", "Tag" + System.nanoTime());
        ChallengeDetailActivity detail = openChallenge(0);
        waitForLists(detail);
        VideoClipActivity clip = Robolectric.buildActivity(VideoClipActivity.class, picked(detail, pickFrom(detail), video(20, false))).setup().get();
        // With the start left at 0, an end of 0.9 of 20 s gives 18 s.
        drag(clip, true, 0.9f);
        String clipped = clip.getCacheDir() + "/video_clip/tmp.mp4";
        // Only the length is registered, so the upload screen's first attempt to take a cover
        // frame finds nothing.
        decoder(clipped, 18, null, null);
        clip.findViewById(R.id.btn_done).performClick();
        VideoUploadActivity upload = Robolectric.buildActivity(VideoUploadActivity.class,
                started(clip, VideoUploadActivity.class.getName()).intent).setup().get();
        Jobs.waitFor("the upload", () -> upload.findViewById(R.id.tv_change_cover).getVisibility() == View.VISIBLE);

        // no frame from the decoder yet: no cover
        upload.findViewById(R.id.btn_done).performClick();
        // The checks run in order: cover, then title, then tags. Each message appears only after
        // the ones before it are satisfied.
        assertEquals(upload.getString(R.string.video_submit_error_no_image), snackbar(upload));
        // the frame comes on a later try
        ShadowMediaMetadataRetriever.addFrame(clipped, 0, frame(Color.GREEN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Jobs.waitFor("the first frame", () -> ((ImageView) upload.findViewById(R.id.img_cover)).getDrawable() != null);
        upload.findViewById(R.id.btn_done).performClick();
        assertEquals(upload.getString(R.string.video_submit_error_no_name), snackbar(upload));
        ((EditText) upload.findViewById(R.id.edit_name)).setText("Careful clip");
        upload.findViewById(R.id.btn_done).performClick();
        assertEquals(upload.getString(R.string.video_submit_error_no_tag), snackbar(upload));

        // at most five tags
        upload.findViewById(R.id.et_tag).requestFocus();
        ShadowActivity.IntentForResult tagsIntent = started(upload, SearchTagActivity.class.getName());
        SearchTagActivity search = Robolectric.buildActivity(SearchTagActivity.class, tagsIntent.intent).setup().get();
        RecyclerView rows = tagRows(search);
        Jobs.waitFor("six tags", () -> rows.getChildCount() >= 6);
        for (int i = 0; i < 6; i++)
            rows.getChildAt(i).performClick();
        assertEquals(search.getString(R.string.video_upload_tags_too_much), ShadowToast.getTextOfLatestToast());
        // The refused sixth row keeps its check mark hidden.
        assertEquals(View.INVISIBLE, rows.getChildAt(5).findViewById(R.id.img_check).getVisibility());
        search.onBackPressed();
        // Back returns the five accepted tags.
        shadowOf(upload).receiveResult(tagsIntent.intent, shadowOf(search).getResultCode(), null);
        assertEquals("5/5", text(upload, R.id.tv_tags_num));

        // leaving asks first
        upload.onBackPressed();
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button keeps the upload screen open.
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.settle();
        assertFalse(upload.isFinishing());
        upload.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Jobs.settle();
        assertTrue(upload.isFinishing());
    }
}
