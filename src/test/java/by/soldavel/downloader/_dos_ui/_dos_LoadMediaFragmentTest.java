package by.soldavel.downloader._dos_ui;

import static by.soldavel.downloader._dos_TestFiles.FIRST_RUN;
import static by.soldavel.downloader._dos_TestFiles.await;
import static by.soldavel.downloader._dos_TestFiles.page;
import static org.junit.Assert.assertEquals;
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
    private static final String THUMB = "https://img.example/thumb.jpg";

    private final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().startsWith("/music")) {
                    return new MockResponse().setBody("<html><body>No music here</body></html>");
                }
                String music = "{\"id\":\"1\",\"title\":\"Song\",\"authorName\":\"Band\",\"album\":\"LP\","
                        + "\"playUrl\":\"" + server.url("/play.mp3") + "\",\"coverLarge\":\"" + server.url("/cover.png") + "\","
                        + "\"coverThumb\":\"" + THUMB + "\",\"scheduleSearchTime\":0}";
                return new MockResponse().setBody("<html><script>{\"itemStruct\":{\"id\":\"7\",\"music\":" + music + ",\"stats\":{}}}</script></html>");
            }
        });
        server.start();
        // A later launch: the first-run flag is already stored.
        Paper.book().write(FIRST_RUN, true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void copy(String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
    }

    private String clip() {
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private String link(String path) {
        return server.url(path + "/" + _dos_CommonUtils._dos_prepareString("lik_dos_ee")).toString();
    }

    private String text(int id) {
        return ((TextView) page(main, _dos_LoadMediaFragment.class).getView().findViewById(id)).getText().toString();
    }

    /** Waits until the track shows with its cover (Glide is done, so no load outlives a test). */
    private void awaitTrack() throws Exception {
        View cover = main.findViewById(R.id._dos_cover);
        await(() -> "Song".equals(text(R.id._dos_title)) && cover.getVisibility() == View.VISIBLE);
    }

    /** Starts the app's main screen on the load page with the track of the test page loaded. */
    private void loadTrack() throws Exception {
        copy("Look at this " + link("/music"));
        main = Robolectric.setupActivity(_dos_MainActivity.class);
        awaitTrack();
    }

    @Test
    public void copiedLinkShowsTheTrack() throws Exception {
        loadTrack();

        assertEquals("LP", text(R.id._dos_album));
        assertEquals("Band", text(R.id._dos_track));
        assertEquals(link("/music"), text(R.id._dos_url));
        for (int id : new int[]{R.id._dos_download_track, R.id._dos_download_video, R.id._dos_share_to_tik}) {
            assertTrue(main.findViewById(id).isEnabled());
        }
        assertEquals("", clip());
    }

    @Test
    public void tappingTheFieldLoadsAMarkedLinkAndLeavesOtherText() throws Exception {
        loadTrack();
        int requests = server.getRequestCount();

        copy("just some text");
        main.findViewById(R.id._dos_url).performClick();
        assertEquals("just some text", clip());
        assertEquals(link("/music"), text(R.id._dos_url));

        copy(link("/music/again"));
        main.findViewById(R.id._dos_url).performClick();
        awaitTrack();
        assertTrue(server.getRequestCount() > requests);
        assertEquals(link("/music/again"), text(R.id._dos_url));
    }

    @Test
    public void pageWithoutMusicShowsTheError() throws Exception {
        copy(link("/nothing"));
        main = Robolectric.setupActivity(_dos_MainActivity.class);
        await(() -> app.getString(R.string._dos_load_media_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void firstRunShowsTheInstructionAndPreloadsOnce() throws Exception {
        Paper.book().delete(FIRST_RUN);
        main = Robolectric.setupActivity(_dos_MainActivity.class);
        await(() -> ShadowDialog.getLatestDialog() instanceof _dos_InstructionDialog);
        assertEquals(_dos_Config._dos_preloadLing, text(R.id._dos_url));
        assertTrue(Paper.book().contains(FIRST_RUN));

        Dialog first = ShadowDialog.getLatestDialog();
        main = Robolectric.setupActivity(_dos_MainActivity.class);
        _dos_TestFiles.await(() -> true);
        assertSame(first, ShadowDialog.getLatestDialog());
        assertEquals("", text(R.id._dos_url));
    }

    @Test
    public void downloadIsQueuedAndTheCompletedFileTagged() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        loadTrack();

        main.findViewById(R.id._dos_download_track).performClick();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(server.url("/play.mp3").toString(), shadowOf(request).getUri().toString());
        File track = new File(_dos_CommonUtils._dos_getTracksDir(), "Band - Song.mp3");
        assertEquals(track.getPath(), shadowOf(request).getDestination().getPath());
        assertEquals(View.VISIBLE, main.findViewById(R.id._dos_progressBar).getVisibility());

        // The download manager's part: the file, then the broadcast.
        _dos_TestFiles.silentMp3(track);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        _dos_TestFiles.await(() -> true);

        assertEquals("Band", _dos_TestFiles.tag(track, FieldKey.ARTIST));
        assertEquals("Song", _dos_TestFiles.tag(track, FieldKey.TITLE));
        assertEquals("LP", _dos_TestFiles.tag(track, FieldKey.ALBUM));
        assertEquals(_dos_FlavorUtils._dos_prepareTRackCoverUrl(THUMB), _dos_TestFiles.tag(track, FieldKey.CUSTOM1));
        assertEquals(app.getString(R.string._dos_track_loading), ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id._dos_download_track).isEnabled());
        assertEquals(View.INVISIBLE, main.findViewById(R.id._dos_progressBar).getVisibility());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id._dos_tracks_list)).getAdapter().getItemCount());

        // The same name again: not queued a second time.
        main.findViewById(R.id._dos_download_track).performClick();
        assertEquals(app.getString(R.string._dos_track_already_loading), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    /** The system's permission screen answers the app's last request. */
    private void answerPermission(int result) {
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
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals(app.getString(R.string._dos_permission_error), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, shadowOf(downloads).getRequestCount());

        main.findViewById(R.id._dos_download_track).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }
}
