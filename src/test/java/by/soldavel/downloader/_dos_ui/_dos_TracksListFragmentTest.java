/*
 * Robolectric tests for the tracks page. It lists the MP3 files in the tracks folder, newest
 * modification time first, shows their tags and refreshes on a swipe or an update call. The tests
 * also drive its player, reached through a private field, use each row's popup menu to share,
 * delete or set a ringtone, and check the rating dialog that follows the first play. Test files
 * are written with _dos_TestFiles helpers before start builds the activity and finds the fragment
 * and its list.
 */
package by.soldavel.downloader._dos_ui;

import static by.soldavel.downloader._dos_TestFiles.await;
import static by.soldavel.downloader._dos_TestFiles.taggedMp3;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import by.soldavel.downloader.R;
import by.soldavel.downloader._dos_TestFiles;
import by.soldavel.downloader.utils._dos_CommonUtils;

import com.google.android.exoplayer2.Player;

import io.paperdb.Paper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class _dos_TracksListFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder the page lists; tests create their files in it directly.
     */
    private final File dir = new File(_dos_CommonUtils._dos_getTracksDir());
    /**
     * Kept so that a test can destroy the activity and check what is released.
     */
    private ActivityController<_dos_MainActivity> controller;
    private Activity main;
    private Fragment page;
    private RecyclerView list;

    @Before
    public void setUp() {
        // One storage, as on a device: Robolectric's own root is beside its Download folder.
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().getParentFile().toPath());
        // A later launch: the first-run flag is already stored.
        Paper.book().write(_dos_TestFiles.FIRST_RUN, true);
    }

    private File track(String name, String title, long modified) throws Exception {
        // Writes an MP3 tagged with artist "Artist " plus the title, the title itself and a cover
        // URL built from the file name. For example, track("c.mp3", "C", 3_000_000) gives the
        // artist "Artist C" and a modification time of 3,000,000 ms. The list order follows these
        // times.
        File file = taggedMp3(new File(dir, name), "Artist " + title, title, "https://img.example/" + name + ".jpg");
        file.setLastModified(modified);
        return file;
    }

    /** Three tagged tracks, newest first: C, B, A. */
    private File[] threeTracks() throws Exception {
        return new File[]{track("c.mp3", "C", 3_000_000), track("b.mp3", "B", 2_000_000), track("a.mp3", "A", 1_000_000)};
    }

    private void start() throws Exception {
        // setup drives the activity to resumed, so the page's view and list already exist when
        // they are looked up.
        controller = Robolectric.buildActivity(_dos_MainActivity.class).setup();
        main = controller.get();
        page = _dos_TestFiles.page(main, _dos_TracksListFragment.class);
        list = page.getView().findViewById(R.id._dos_tracks_list);
        await(() -> true);
    }

    /** The row's view once the list has laid it out (a frame after a data change). */
    private View row(int position) {
        // Polls up to 100 times, idling 10 ms of looper time each, so about one second at most. If
        // the holder never appears, the next line throws NullPointerException.
        for (int i = 0; i < 100 && list.findViewHolderForAdapterPosition(position) == null; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private Player player() throws Exception {
        // Returns the live player instance, so state changes after this call are visible through
        // the result.
        Field field = _dos_TracksListFragment.class.getDeclaredField("player");
        field.setAccessible(true);
        return (Player) field.get(page);
    }

    private void click(int id) {
        page.getView().findViewById(id).performClick();
    }

    /** Opens the row's menu and picks the item at index (share, delete, set as ringtone). */
    private void menu(int position, int index) throws Exception {
        // The row's _dos_button1 opens the popup menu.
        row(position).findViewById(R.id._dos_button1).performClick();
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a container whose first child is
        // it, so both cases are handled.
        ListView items = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        // The index is passed as both the position and the id.
        items.performItemClick(null, index, index);
        await(() -> true);
    }

    private String dirInfo() {
        return ((TextView) main.findViewById(R.id._dos_title)).getText().toString();
    }

    @Test
    public void listShowsTheTracksNewestFirstAndRefreshes() throws Exception {
        track("old.mp3", "Old", 1_000_000);
        track("new.mp3", "New", 2_000_000);
        // An untagged file, older than both tagged ones, so it lands in row 2 and shows an empty
        // title.
        _dos_TestFiles.silentMp3(new File(dir, "untagged.mp3")).setLastModified(500_000);
        start();

        await(() -> "New".equals(text(0, R.id._dos_track)) && "Old".equals(text(1, R.id._dos_track)));
        assertEquals("Artist New", text(0, R.id._dos_artist));
        assertEquals("", text(2, R.id._dos_track));
        assertEquals(View.GONE, page.getView().findViewById(R.id._dos_text_no_load).getVisibility());

        // Rows bound again, as on scrolling: a late read of a row's earlier track is dropped.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0), second = list.findViewHolderForAdapterPosition(1);
        // Row first is bound to position 1 (Old), then to position 2 (empty). It must end with the
        // empty title even if the read for Old finishes later.
        adapter.bindViewHolder(first, 1);
        adapter.bindViewHolder(first, 2);
        adapter.bindViewHolder(second, 0);
        await(() -> "New".equals(((TextView) second.itemView.findViewById(R.id._dos_track)).getText().toString()));
        assertEquals("", ((TextView) first.itemView.findViewById(R.id._dos_track)).getText().toString());

        track("newest.mp3", "Newest", 3_000_000);
        // The listener is taken from a private field so that a refresh can be fired without a
        // swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.getView().findViewById(R.id._dos_refresh))).onRefresh();
        await(() -> "Newest".equals(text(0, R.id._dos_track)));
        // Four files, counting the untagged one.
        assertEquals(4, list.getAdapter().getItemCount());
        // The folder line is formatted with the file count and "  -  " followed by the folder's
        // formatted size.
        assertEquals(app.getString(R.string._dos_dir_info, 4, "  -  " + _dos_CommonUtils._dos_getDirSizeFormatted(dir)), dirInfo());
    }

    @Test
    public void missingFolderShowsNoTracks() throws Exception {
        // No files are created first, so the page shows its empty text and no rows.
        start();
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id._dos_text_no_load).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void playerGoesThroughTheListAndRowsFollowIt() throws Exception {
        threeTracks();
        start();
        Player player = player();

        // Play toggles playWhenReady. From index 0: next gives 1, previous gives 0, previous again
        // wraps to 2, and next wraps back to 0.
        click(R.id._dos_play);
        assertTrue(player.getPlayWhenReady());
        click(R.id._dos_next);
        assertEquals(1, player.getCurrentWindowIndex());
        click(R.id._dos_previous);
        click(R.id._dos_previous);
        assertEquals(2, player.getCurrentWindowIndex());
        click(R.id._dos_next);
        assertEquals(0, player.getCurrentWindowIndex());
        await(player::isPlaying);
        click(R.id._dos_play);
        assertFalse(player.getPlayWhenReady());

        // Tapping a row plays that track and marks its row with the play-state icon and background
        // color. Other rows stay unmarked, and a notification is posted under id 56.
        row(1).findViewById(R.id._dos_track_frame).performClick();
        assertEquals(1, player.getCurrentWindowIndex());
        await(player::isPlaying);
        await(() -> row(1).findViewById(R.id._dos_play_state).getVisibility() == View.VISIBLE);
        assertEquals(app.getColor(R.color._dos_playState), ((ColorDrawable) row(1).getBackground()).getColor());
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id._dos_play_state).getVisibility());
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(56));

        // A new track while B plays: B, now in row 2, stays the current track.
        track("d.mp3", "D", 4_000_000);
        // D is the newest, so it takes row 0 and B moves from index 1 to 2. The static listener is
        // called directly, without a refresh.
        _dos_TracksListFragment._dos_tracksUpdateListener._dos_onTracksUpdate();
        assertEquals(2, player.getCurrentWindowIndex());
        // Tapping the row of the current track pauses it instead of starting it again.
        row(2).findViewById(R.id._dos_track_frame).performClick();
        assertFalse(player.getPlayWhenReady());
        await(() -> !player.isPlaying());
        assertEquals(2, player.getCurrentWindowIndex());

        // Leaving the screen releases the player and its notification.
        controller.destroy();
        // Destroying the activity puts the player back in STATE_IDLE and cancels the notification.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(56));
    }

    @Test
    public void rowMenuSharesDeletesAndSetsTheRingtone() throws Exception {
        File[] tracks = threeTracks();
        start();

        menu(0, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", share.getType());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertTrue(shared.getAuthority().startsWith(main.getPackageName()));

        // Deleting row 1 (B) removes the file, shrinks the list to 2 and updates the count in the
        // folder line.
        menu(1, 1);
        assertFalse(tracks[1].exists());
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(dirInfo().startsWith(app.getString(R.string._dos_dir_info, 2, "")));

        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // While WRITE_SETTINGS is refused, choosing the ringtone opens the system screen for that
        // permission and sets nothing.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // After B's deletion, row 1 holds A, which is tracks[2].
        menu(1, 2);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once the permission is allowed, 300 ms of looper time is enough for the pending ringtone
        // change to complete on its own.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(Uri.fromFile(tracks[2]), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals(app.getString(R.string._dos_set_ringtone_updated), ShadowToast.getTextOfLatestToast());

        // With the permission already allowed, the ringtone is set at once to C, in row 0.
        menu(0, 2);
        assertEquals(Uri.fromFile(tracks[0]), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    private Dialog rating(float stars) {
        // Sets the stars on the latest dialog, presses OK and runs the looper. The dialog is
        // returned so the caller can check whether it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id._dos_ratingBar)).setRating(stars);
        dialog.findViewById(R.id._dos_tv_ok).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void firstPlayAsksForARatingOnce() throws Exception {
        threeTracks();
        start();
        click(R.id._dos_play);
        // The rating dialog appears within 8 seconds of looper time after the first play.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof _dos_StarRatingDialog && dialog.isShowing());

        // Zero stars keeps the dialog open; three close it with a thank-you toast.
        assertTrue(rating(0).isShowing());
        assertFalse(rating(3).isShowing());
        assertEquals(app.getString(R.string._dos_thank_you), ShadowToast.getTextOfLatestToast());

        _dos_StarRatingDialog._dos_show(main);
        // Five stars close it and open this app's store page with ACTION_VIEW.
        assertFalse(rating(5).isShowing());
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("?id=" + app.getPackageName()));

        _dos_StarRatingDialog._dos_show(main);
        Dialog dismissed = ShadowDialog.getLatestDialog();
        // The dismiss button closes the dialog without rating.
        dismissed.findViewById(R.id._dos_tv_dismiss).performClick();
        assertFalse(dismissed.isShowing());

        // Shown before: a later first play schedules no dialog.
        start();
        click(R.id._dos_play);
        // Nine seconds is longer than the 8 seconds that brought up the first dialog, yet the
        // latest dialog is still the dismissed one.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(dismissed, ShadowDialog.getLatestDialog());
    }
}
