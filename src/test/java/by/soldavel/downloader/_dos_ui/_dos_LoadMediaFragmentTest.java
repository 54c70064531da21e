/*
 * Robolectric tests for the load page of the main activity, run against a MockWebServer. A link
 * copied to the clipboard is picked up on launch, or when the url field is tapped, and the fetched
 * page's embedded JSON fills the track views. The tests check the error, first-run, download-queue
 * and storage-permission paths through the shadows of the clipboard, toasts, dialogs and
 * DownloadManager. setUp installs a dispatcher that answers by path and stores the first-run flag,
 * so each test starts as a later launch unless it deletes the flag. Each test builds its own
 * activity and waits on the asynchronous load with await before asserting.
 */
package by.soldavel.downloader._dos_ui;

import static by.soldavel.downloader._dos_TestFiles.FIRST_RUN;
import static by.soldavel.downloader._dos_TestFiles.await;
import static by.soldavel.downloader._dos_TestFiles.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import by.soldavel.downloader.R;
import by.soldavel.downloader._dos_Config;
import by.soldavel.downloader._dos_FlavorUtils;
import by.soldavel.downloader._dos_TestFiles;
import by.soldavel.downloader.utils._dos_CommonUtils;

import io.paperdb.Paper;

import java.io.File;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class _dos_LoadMediaFragmentTest {
    /**
     * Never served by the mock server. It only travels in the JSON as coverThumb and comes back in
     * the tag CUSTOM1 after passing through _dos_prepareTrackCoverUrl.
     */
    private static final String THUMB = "https://img.example/thumb.jpg";

    /**
     * JUnit makes a new instance per test, so each test gets a fresh server that setUp starts and
     * tearDown shuts down.
     */
    private final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * copy writes to this clipboard and clip reads it back, which is how the tests see whether the
     * page consumed a link.
     */
    private final ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
    /**
     * Each test assigns this by launching an activity, and text and awaitTrack read through it, so
     * neither may be called before a launch.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // Routes by path prefix. "/drop" kills the connection, any path not starting with "/music"
        // gets HTML with no track data, and "/music…" gets HTML holding an itemStruct.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/drop")) {
                    // DISCONNECT_AT_START closes the socket before any response, so the client
                    // sees an I/O failure rather than an HTTP status.
                    return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
                }
                if (!path.startsWith("/music")) {
                    return new MockResponse().setBody("<html><body>No music here</body></html>");
                }
                // A path containing "other" yields title "Other", otherwise "Song"; one containing
                // "noplay" yields an empty playUrl. So "/music/noplay/…" still shows a track
                // titled Song that cannot be downloaded. The playUrl and cover URLs point back at
                // this same server.
                String music = "{\"id\":\"1\",\"title\":\"" + (path.contains("other") ? "Other" : "Song") + "\",\"authorName\":\"Band\",\"album\":\"LP\","
                        + "\"playUrl\":\"" + (path.contains("noplay") ? "" : server.url("/play.mp3")) + "\",\"coverLarge\":\"" + server.url("/cover.png") + "\","
                        + "\"coverThumb\":\"" + THUMB + "\",\"scheduleSearchTime\":0}";
                // The track JSON sits inside a script element of an HTML page, next to an empty
                // stats object.
                return new MockResponse().setBody("<html><script>{\"itemStruct\":{\"id\":\"7\",\"music\":" + music + ",\"stats\":{}}}</script></html>");
            }
        });
        // Started before any test builds a link, because server.url embeds the live host and port.
        server.start();
        // A later launch: the first-run flag is already stored.
        Paper.book().write(FIRST_RUN, true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void copy(String text) {
        // Replaces whatever clip was there before, with an empty label.
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
    }

    private String clip() {
        // Assumes a primary clip exists. The tests expect "" here once the page has taken a link
        // out of the clipboard.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private String link(String path) {
        // Builds an absolute URL on the mock server: the given path, then "/", then the result of
        // _dos_prepareString. For example, link("/music") has a path starting with "/music/", so
        // it takes the music branch of the dispatcher.
        return server.url(path + "/" + _dos_CommonUtils._dos_prepareString("lik_dos_ee")).toString();
    }

    private String text(int id) {
        // Looks the view up inside the load fragment's own view. It throws ClassCastException if
        // the id is not a TextView.
        return ((TextView) page(main, _dos_LoadMediaFragment.class).getView().findViewById(id)).getText().toString();
    }

    /** Waits until the track shows with its cover (Glide is done, so no load outlives a test). */
    private void awaitTrack() throws Exception {
        // The condition only matches the title "Song", so tracks titled "Other" need their own
        // await.
        View cover = main.findViewById(R.id._dos_cover);
        await(() -> "Song".equals(text(R.id._dos_title)) && cover.getVisibility() == View.VISIBLE);
    }

    /** Starts the app's main screen on the load page with the track of the test page loaded. */
    private void loadTrack() throws Exception {
        // The link is buried in surrounding text, so the page must find the URL inside longer
        // clipboard content.
        copy("Look at this " + link("/music"));
        // setupActivity runs create, start and resume, during which the load page reads the
        // clipboard.
        main = Robolectric.setupActivity(_dos_MainActivity.class);
        awaitTrack();
    }

    @Test
    public void copiedLinkShowsTheTrack() throws Exception {
        loadTrack();

        assertEquals("LP", text(R.id._dos_album));
        // The author name is shown in the _dos_track view and the album in _dos_album.
        assertEquals("Band", text(R.id._dos_track));
        assertEquals(link("/music"), text(R.id._dos_url));
        // All three actions become usable once a track is loaded.
        for (int id : new int[]{R.id._dos_download_track, R.id._dos_download_video, R.id._dos_share_to_tik}) {
            assertTrue(main.findViewById(id).isEnabled());
        }
        assertEquals("", clip());
    }

    @Test
    public void tappingTheFieldLoadsAMarkedLinkAndLeavesOtherText() throws Exception {
        loadTrack();
        // A baseline, so the later assertion proves that the second link caused a new fetch.
        int requests = server.getRequestCount();

        // Text without a link must leave both the clipboard and the shown URL as they were.
        copy("just some text");
        main.findViewById(R.id._dos_url).performClick();
        assertEquals("just some text", clip());
        assertEquals(link("/music"), text(R.id._dos_url));

        // "/music/again" still takes the music branch with the title Song, so awaitTrack can wait
        // on it.
        copy(link("/music/again"));
        main.findViewById(R.id._dos_url).performClick();
        awaitTrack();
        assertTrue(server.getRequestCount() > requests);
        assertEquals(link("/music/again"), text(R.id._dos_url));
    }

    private void awaitToast(int count, int text) throws Exception {
        // Matching the toast count as well as the text tells a repeated identical error apart from
        // the earlier one.
        await(() -> ShadowToast.shownToastCount() == count && app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pageWithoutMusicOrAnswerOrPlayUrlShowsAnError() throws Exception {
        // Three failures in turn: a page without an itemStruct (toast 1), a dropped connection
        // (toast 2), and a track whose playUrl is empty (toast 3, a different message).
        copy(link("/nothing"));
        main = Robolectric.setupActivity(_dos_MainActivity.class);
        awaitToast(1, R.string._dos_load_media_error);

        copy(link("/drop"));
        main.findViewById(R.id._dos_url).performClick();
        awaitToast(2, R.string._dos_load_media_error);

        // Granted first, so the download click goes straight to the download attempt instead of a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        copy(link("/music/noplay"));
        main.findViewById(R.id._dos_url).performClick();
        awaitTrack();
        main.findViewById(R.id._dos_download_track).performClick();
        awaitToast(3, R.string._dos_track_load_error);
        // A failed start leaves the download button usable for another try.
        assertTrue(main.findViewById(R.id._dos_download_track).isEnabled());
    }

    @Test
    public void firstRunShowsTheInstructionAndPreloadsOnce() throws Exception {
        // Without the flag this launch counts as the first run.
        Paper.book().delete(FIRST_RUN);
        main = Robolectric.setupActivity(_dos_MainActivity.class);
        await(() -> ShadowDialog.getLatestDialog() instanceof _dos_InstructionDialog);
        // On the first run the url field holds the configured preload link, and the flag is
        // written back afterwards.
        assertEquals(_dos_Config._dos_preloadLink, text(R.id._dos_url));
        assertTrue(Paper.book().contains(FIRST_RUN));

        Dialog first = ShadowDialog.getLatestDialog();
        main = Robolectric.setupActivity(_dos_MainActivity.class);
        _dos_TestFiles.await(() -> true);
        // The second launch opens no new instruction dialog and leaves the url field empty.
        assertSame(first, ShadowDialog.getLatestDialog());
        assertEquals("", text(R.id._dos_url));
    }

    @Test
    public void downloadIsQueuedAndTheCompletedFileTagged() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        loadTrack();

        main.findViewById(R.id._dos_download_track).performClick();
        // Robolectric's shadow only records enqueued requests; it neither downloads nor writes
        // files.
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(server.url("/play.mp3").toString(), shadowOf(request).getUri().toString());
        // The destination name is "author - title.mp3" inside the tracks folder, here "Band -
        // Song.mp3".
        File track = new File(_dos_CommonUtils._dos_getTracksDir(), "Band - Song.mp3");
        assertEquals(track.getPath(), shadowOf(request).getDestination().getPath());
        // The progress bar stays visible while a queued download is pending.
        assertEquals(View.VISIBLE, main.findViewById(R.id._dos_progressBar).getVisibility());

        // Another track is loaded and queued while the first download runs.
        copy(link("/music/other"));
        main.findViewById(R.id._dos_url).performClick();
        await(() -> "Other".equals(text(R.id._dos_title)));
        main.findViewById(R.id._dos_download_track).performClick();
        File other = new File(_dos_CommonUtils._dos_getTracksDir(), "Band - Other.mp3");
        assertEquals(other.getPath(), shadowOf(shadowOf(downloads).getRequest(1)).getDestination().getPath());

        // The download manager's part: the files, then a broadcast for each; the second failed.
        _dos_TestFiles.silentMp3(track);
        _dos_TestFiles.silentMp3(other);
        // Request ids follow the enqueue order, so 0 is Song and 1 is Other.
        complete(downloads, 0, DownloadManager.STATUS_SUCCESSFUL);

        assertEquals("Band", _dos_TestFiles.tag(track, FieldKey.ARTIST));
        assertEquals("Song", _dos_TestFiles.tag(track, FieldKey.TITLE));
        assertEquals("LP", _dos_TestFiles.tag(track, FieldKey.ALBUM));
        // The cover tag holds the prepared thumbnail URL, not the large cover.
        assertEquals(_dos_FlavorUtils._dos_prepareTrackCoverUrl(THUMB), _dos_TestFiles.tag(track, FieldKey.CUSTOM1));
        assertEquals(app.getString(R.string._dos_track_loading), ShadowToast.getTextOfLatestToast());
        // After a failure the file stays untagged, the error toast shows, the button is enabled
        // again and the progress bar hides. Both files remain in the folder, so the list counts 2.
        complete(downloads, 1, DownloadManager.STATUS_FAILED);
        assertNull(AudioFileIO.read(other).getTag());
        assertEquals(app.getString(R.string._dos_track_load_error), ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id._dos_download_track).isEnabled());
        assertEquals(View.INVISIBLE, main.findViewById(R.id._dos_progressBar).getVisibility());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id._dos_tracks_list)).getAdapter().getItemCount());

        // The same name again: not queued a second time.
        main.findViewById(R.id._dos_download_track).performClick();
        // "Band - Other.mp3" is already present, so the click only shows a toast and the request
        // count stays at 2.
        assertEquals(app.getString(R.string._dos_track_already_loading), ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(downloads).getRequestCount());

        // A main screen that is left no longer receives completions.
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The number of receivers is taken before a second activity is created and destroyed. An
        // unchanged count shows that its receiver was removed on destroy.
        int receivers = shadowOf(app).getReceiversForIntent(done).size();
        Robolectric.buildActivity(_dos_MainActivity.class).setup().destroy();
        assertEquals(receivers, shadowOf(app).getReceiversForIntent(done).size());
    }

    /** The download manager's end of a download: its status, then the broadcast. */
    private void complete(DownloadManager downloads, long id, int status) throws Exception {
        // The status is set before the broadcast, since the completion handling reads it for the
        // id in the extra.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        await(() -> true);
    }

    /** The system's permission screen answers the app's last request. */
    private void answerPermission(int result) {
        // The runtime permission request shows up as an activity started for result. The reply
        // carries the permission names and results under the extras that the platform's permission
        // screen uses.
        Intent screen = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(screen, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void storagePermissionIsAskedForThenRefusedOrGranted() throws Exception {
        loadTrack();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

        main.findViewById(R.id._dos_download_track).performClick();
        // Without a prior grant, the download click asks for storage access instead of queueing.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(PackageManager.PERMISSION_DENIED);
        // A refusal shows a dialog with the permission error and queues nothing.
        assertEquals(app.getString(R.string._dos_permission_error), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, shadowOf(downloads).getRequestCount());

        main.findViewById(R.id._dos_download_track).performClick();
        // The shadow's grant state is separate from the answer intent, so both are set to granted
        // before the request count is checked.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }
}
