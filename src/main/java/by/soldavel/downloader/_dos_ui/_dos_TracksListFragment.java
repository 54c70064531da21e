/*
 * Lists the files of the tracks directory newest first and plays them as one looping ExoPlayer
 * playlist built from the same array. The shared tracksFiles array ties everything together:
 * loadFileList refills it and rebuilds the playlist, the adapter binds row i to tracksFiles[i],
 * and the notification text reads tags from the file at the player's current window index, so row
 * position, playlist window and array index must stay equal. Row tags are read in background tasks
 * and applied only if the row still shows the same file. Row menus share, delete or set a file as
 * ringtone; the ringtone waits on the write-settings permission by polling. Two static fields
 * expose a refresh hook and the notification manager while the view exists.
 */
package by.soldavel.downloader._dos_ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import by.soldavel.downloader.BuildConfig;
import by.soldavel.downloader.R;
import by.soldavel.downloader._dos_FlavorUtils;
import by.soldavel.downloader._dos_ui._dos_Views._dos_ImageView;
import by.soldavel.downloader._dos_ui._dos_Views._dos_RecyclerView;
import by.soldavel.downloader._dos_ui._dos_Views._dos_Text;
import by.soldavel.downloader.utils._dos_AdsInit;
import by.soldavel.downloader.utils._dos_CommonUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.Arrays;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * The _dos_AdsInit callback is implemented with an empty body, so ad setup does nothing in this
 * fragment.
 */
public class _dos_TracksListFragment extends Fragment implements _dos_AdsInit {

    private SwipeRefreshLayout swipeRefreshLayout;
    private _dos_RecyclerView tracksList;
    private TracksAdapter tracksAdapter;
    /**
     * Set in onViewCreated and cleared in onDestroyView, so it is null whenever no view exists and
     * callers must check before calling it.
     */
    public static TracksUpdateListener _dos_tracksUpdateListener;

    /**
     * listFiles may replace this with null, which is why the count and the playlist builder test
     * for null.
     */
    private File[] tracksFiles = new File[]{};
    private SimpleExoPlayer player;
    private PlayerControlsView playerControlsView;
    /**
     * Static so code outside the fragment can reach it; it stays null if creation failed and after
     * the view is destroyed.
     */
    public static PlayerNotificationManager playerNotificationManager;
    private View textNoLoad;
    private ViewGroup adView;
    /**
     * Stays false until the first play-state change, and until then the current row gets no
     * highlight background.
     */
    boolean isPlayStarted = false;
    /**
     * Limits the rating prompt check to the first play or row tap in each fragment instance.
     */
    boolean isRatingCheck = false;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout._dos_fragment_tracks_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tracksList = view.findViewById(R.id._dos_tracks_list);
        swipeRefreshLayout = view.findViewById(R.id._dos_refresh);
        // Pull-to-refresh passes true so the activity title is reset as well.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshList(true));
        textNoLoad = view.findViewById(R.id._dos_text_no_load);
        adView = view.findViewById(R.id._dos_ad_view);

        // Order matters: the player listener uses playerControlsView, and loadFileList builds
        // the player's playlist, so both must exist before the file list loads.
        playerControlsView = new PlayerControlsView(view);
        initPlayer();
        loadFileList();


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        tracksList.setLayoutManager(linearLayoutManager);
        tracksAdapter = new TracksAdapter();

        // Track rows use view type 1 (see getItemViewType)
        tracksList.getRecycledViewPool().setMaxRecycledViews(1, 100);
        // Keeps up to 40 off-screen rows bound, so scrolling back to them does not rebind and
        // start another tag read.
        tracksList.setItemViewCacheSize(40);

        tracksList.setAdapter(tracksAdapter);
        // External refreshes pass false, so they reload files and rows but leave the title alone.
        _dos_tracksUpdateListener = () -> refreshList(false);

        // Runs after initPlayer so the manager is attached to a non-null player.
        initPlayerNotificationControls();
    }

    private void initPlayerNotificationControls() {
        try {

            // Creates the notification channel and manager in one call; on failure the exception
            // is recorded and the field stays null, which onDestroyView allows for.
            playerNotificationManager = PlayerNotificationManager.createWithNotificationChannel(getActivity(), "My_channel_id", R.string.app_name,
                    56, new DescriptionAdapter(), new PlayerNotificationManager.NotificationListener() {
                        @Override
                        public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {

                        }

                        @Override
                        public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {

                        }
                    });
            playerNotificationManager.setUseChronometer(true);
            playerNotificationManager.setUseNextActionInCompactView(true);
            playerNotificationManager.setUsePreviousActionInCompactView(true);
            // The notification now follows this player's state and drives its play, next and
            // previous actions.
            playerNotificationManager.setPlayer(player);
            playerNotificationManager.setSmallIcon(R.drawable._dos_ic_music_note);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    private void loadFileList() {
        try {
            String tracksDir = _dos_CommonUtils._dos_getTracksDir();
            // listFiles returns null when the path is not a readable directory, so tracksFiles can
            // become null here.
            tracksFiles = new File(tracksDir).listFiles();
            if (tracksFiles != null && tracksFiles.length > 0) {

                // Comparing o2 before o1 reverses the order: files modified at 100 and 200 end up
                // with the 200 one at index 0.
                Arrays.sort(tracksFiles, (o1, o2) ->
                        Long.compare(o2.lastModified(), o1.lastModified()));

                textNoLoad.setVisibility(View.GONE);
            } else {
                textNoLoad.setVisibility(View.VISIBLE);
            }

            // The playlist is rebuilt at once, so it always matches tracksFiles; initPlayList
            // keeps the current track and position.
            initPlayList();

        } catch (Exception e) {
        }
    }

    /**
     * Reads the tags on a background thread with readMagic, which picks the format from file
     * content, and hands the result to the listener on the main thread. A read that fails yields
     * null and the listener is never called. Each call starts a new task.
     */
    private void extractFileInfo(File file, FileInfoLoadListener listener){

        new AsyncTask<Void, AudioFile, AudioFile>() {

            @Override
            protected AudioFile doInBackground(Void... voids) {
                AudioFile audioFile = null;
                try {
                    audioFile = AudioFileIO.readMagic(file);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return audioFile;
            }

            @SuppressLint("StaticFieldLeak")
            @Override
            protected void onPostExecute(AudioFile audioFile) {
                // A failed read leaves the row as it was cleared in onBindViewHolder.
                if (audioFile == null){
                    return;
                }

                listener.onFileInfoLoad(audioFile);
            }
        }.execute();
    }

    /**
     * Called on the main thread, and only with a non-null AudioFile.
     */
    private interface FileInfoLoadListener{
        void onFileInfoLoad(AudioFile audioFile);
    }

    /**
     * isPullRefresh is true only for pull-to-refresh, which also updates the activity title with
     * position 1. The refresh spinner is always stopped, even after a failure.
     */
    private void refreshList(boolean isPullRefresh) {
        try {

            // The playlist is rebuilt before the adapter is notified, so row count and playlist
            // windows agree when rows rebind.
            loadFileList();
            // The cast requires the host to be _dos_MainActivity; otherwise the exception is
            // recorded below.
            if (isPullRefresh) {

                  ((_dos_MainActivity)getActivity())._dos_updatePositionTitle(1);
            }
            tracksAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void initPlayer() {

        // With REPEAT_MODE_ALL the playlist wraps, so after the last file ends the first one
        // plays.
        player = new SimpleExoPlayer.Builder(getActivity()).build();
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.addListener(new Player.EventListener() {

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Every play or pause rebinds all rows so the highlight and indicator follow the
                // player; each rebind also starts a new tag read per visible row.
                tracksAdapter.notifyDataSetChanged();
                playerControlsView.play.setImageResource(player.isPlaying() ? R.drawable._dos_ic_pause_circle : R.drawable._dos_ic_play_circle);
                isPlayStarted = true;
            }
        });

    }

    private void initPlayList() {
        // When the directory listing failed, the player keeps its previous playlist unchanged.
        if (tracksFiles == null) {
            return;
        }

        try {
            // The track that plays now, found again in the new list by its file.
            MediaItem currentItem = player.getCurrentMediaItem();
            // Position in milliseconds inside the current track, restored after the new playlist
            // is set.
            long currentPosition = player.getCurrentPosition();
            // Stays -1 if the playing file is gone or nothing was playing; then playback starts
            // from the first file.
            int currentIndex = -1;
            ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource();
            DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), ""));
            for (int i = 0; i < tracksFiles.length; i++) {

                // Files are matched by their file URI: if the playing file was at index 0 and a
                // newer file appears, it is found at index 1 and playback seeks to window 1 at the
                // same position.
                MediaItem mediaItem = new MediaItem.Builder().setUri(Uri.fromFile(tracksFiles[i])).build();
                if (currentItem != null && mediaItem.playbackProperties.uri.equals(currentItem.playbackProperties.uri)) {
                    currentIndex = i;
                }
                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(defaultDataSourceFactory)
                        .createMediaSource(mediaItem);
                // Inserting at index i keeps playlist window i equal to tracksFiles[i] and to
                // adapter position i.
                concatenatingMediaSource.addMediaSource(i, mediaSource);
            }

            // Replacing the source resets playback to the start, which is why the saved index and
            // position are applied right after.
            player.setMediaSource(concatenatingMediaSource);
            if (currentIndex >= 0) {
                player.seekTo(currentIndex, currentPosition);
            }
            // Prepare loads the new source; playWhenReady is not touched, so a playing track keeps
            // playing.
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns whether write-settings access is granted now. If not, it opens the system
     * write-settings screen on API 23 and later, or asks for the permission on older versions,
     * then starts polling so the pending ringtone is set once access appears.
     */
    public boolean checkSettingsPermission(Activity activity) {
        boolean isPermitted = isSettingsPermission();
        if (!isPermitted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                // No result callback is used; the grant is detected by the poller started below.
                activity.startActivityForResult(intent, 4);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_SETTINGS}, 4);
            }

            initPermissionChecker();
        }
        return isPermitted;
    }

    private boolean isSettingsPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the write-settings grant is a special access checked with canWrite,
                // not a runtime permission.
                return Settings.System.canWrite(getActivity());
            } else {
                return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Exception exception) {
            // Any failure counts as not granted, so the poller keeps waiting.
            return false;
        }
    }

    // Polls every 300 ms until the permission is granted, then sets the pending ringtone
    private void initPermissionChecker() {
        // The Handler uses the looper of the calling thread, which is the main thread here, so the
        // check runs after the current click handler returns.
        new Handler().postDelayed(() -> {
            if (isSettingsPermission()) {
                // ringtonePosition starts at 0, so if the permission appears before any row was
                // chosen, the first file is used.
                tracksAdapter.setAsRingtone(tracksAdapter.ringtonePosition);
            } else {
                initPermissionChecker();
            }
        }, 300);
    }

    @Override
    public void _dos_onAdsInit() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player and the static hooks belong to this view; onViewCreated makes new ones.
        _dos_tracksUpdateListener = null;
        if (playerNotificationManager != null) {
            playerNotificationManager.setPlayer(null);
            playerNotificationManager = null;
        }
        // The player cannot be used after release; onViewCreated builds a new one for the next
        // view.
        player.release();
    }

    public interface TracksUpdateListener {
        void _dos_onTracksUpdate();
    }

    /**
     * Connects the previous, play and next buttons of the fragment layout to the shared player.
     */
    private class PlayerControlsView implements View.OnClickListener {

        _dos_ImageView previous;
        _dos_ImageView play;
        _dos_ImageView next;

        public PlayerControlsView(View view) {
            previous = view.findViewById(R.id._dos_previous);
            play = view.findViewById(R.id._dos_play);
            next = view.findViewById(R.id._dos_next);
            play.setOnClickListener(this);
            previous.setOnClickListener(this);
            next.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id._dos_play:
                    playPause();
                    break;
                case R.id._dos_previous:
                    previous();
                    break;
                case R.id._dos_next:
                    next();
                    break;
            }
        }

        public void playPause() {
            if (player == null) {
                return;
            }
            if (player.isPlaying()) {
                player.pause();
            } else {
                // setPlayWhenReady starts or resumes playback once the prepared playlist is ready;
                // with an empty playlist nothing plays.
                player.setPlayWhenReady(true);
            }
            if (!isRatingCheck){
                _dos_CommonUtils._dos_checkRatingStatus(getActivity());
                isRatingCheck = true;
            }
        }

        public void previous() {
            if (player == null) {
                return;
            }
            // Playback is forced on after moving, so pressing previous or next while paused also
            // starts playing.
            player.previous();
            player.setPlayWhenReady(true);
        }

        public void next() {
            if (player == null) {
                return;
            }
            player.next();
            player.setPlayWhenReady(true);
        }
    }

    public class TracksAdapter extends RecyclerView.Adapter<TracksAdapter.ViewHolder> {

        /**
         * Adapter position saved while the permission was missing; the poller applies it once
         * access is granted.
         */
        public int ringtonePosition = 0;

        /**
         * Appended to the application ID to form the FileProvider authority; getUriForFile fails
         * unless a provider with that authority is declared.
         */
        private final String PROVIDER = _dos_CommonUtils._dos_prepareString(".filep_dos_rovider");

        class ViewHolder extends RecyclerView.ViewHolder {

            private final _dos_Text track;
            private final _dos_Text artist;
            private final AVLoadingIndicatorView playState;
            private final _dos_ImageView albumCover;

            private final ViewGroup trackFrame;
            private final View menuButton;

            ViewHolder(View view) {

                super(view);

                track = view.findViewById(R.id._dos_track);
                artist = view.findViewById(R.id._dos_artist);
                playState = view.findViewById(R.id._dos_play_state);
                albumCover = view.findViewById(R.id._dos_album_cover);

                trackFrame = view.findViewById(R.id._dos_track_frame);

                menuButton = view.findViewById(R.id._dos_button1);

            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout._dos_track_list_item, parent, false);

            final ViewHolder viewHolder = new ViewHolder(view);

            // The listener is set once per holder and reads getAdapterPosition at click time, so
            // it follows rebinding. Tapping row 3 while window 3 is current toggles pause and
            // play; otherwise it seeks to window 3 at 0 ms and plays.
            viewHolder.trackFrame.setOnClickListener(v -> {

                try {

                    // If the holder has no position yet (-1), seekTo throws and the exception is
                    // recorded below.
                    if (player.getCurrentWindowIndex() == viewHolder.getAdapterPosition()) {
                        if (player.isPlaying()) {
                            player.pause();
                        } else {
                            player.setPlayWhenReady(true);
                        }
                    } else {
                        player.seekTo(viewHolder.getAdapterPosition(), 0);
                        player.setPlayWhenReady(true);
                    }

                    if (!isRatingCheck){
                        _dos_CommonUtils._dos_checkRatingStatus(getActivity());
                        isRatingCheck = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }


            });

            viewHolder.menuButton.setOnClickListener(v -> {
                // The item listener is set right after show in the same main-thread call, before
                // any menu tap can arrive.
                PopupMenu pm = new PopupMenu(getActivity(), viewHolder.menuButton);
                pm.getMenuInflater().inflate(R.menu._dos_track_actions_menu, pm.getMenu());
                pm.show();
                pm.setOnMenuItemClickListener(menuItem -> {
                    switch (menuItem.getItemId()) {

                        case R.id._dos_share_to_tik:
                            shareTrack(viewHolder.getAdapterPosition());
                            break;

                        case R.id._dos_delete:
                            deleteFile(viewHolder.getAdapterPosition());
                            break;

                        case R.id._dos_ringtone:
                            // With access granted the ringtone is set now; otherwise the position
                            // is stored and the poller started by checkSettingsPermission uses it.
                            if (checkSettingsPermission(getActivity())) {
                                setAsRingtone(viewHolder.getAdapterPosition());
                            } else {
                                // The poller first runs 300 ms later on the main thread, so this
                                // position is stored before it is read.
                                ringtonePosition = viewHolder.getAdapterPosition();
                            }
                            break;
                    }
                    return false;
                });
            });

            return viewHolder;
        }

        /**
         * Runs on every notifyDataSetChanged, which here follows each play-state change and each
         * refresh.
         */
        @Override
        public void onBindViewHolder(@NonNull TracksAdapter.ViewHolder holder, int position) {

            // Tags are read off the main thread. Title, artist and cover fill in only after the
            // read finishes, and stay empty if it fails.
            File file = tracksFiles[position];
            // A row bound to another file is cleared, and a read that finishes after the row was
            // bound to another file is dropped.
            if (!file.equals(holder.itemView.getTag())) {
                holder.itemView.setTag(file);
                holder.track.setText("");
                holder.artist.setText("");
                Glide.with(getActivity()).clear(holder.albumCover);
            }

            try {
                extractFileInfo(file, new FileInfoLoadListener() {
                    @Override
                    public void onFileInfoLoad(AudioFile audioFile) {
                        if (file.equals(holder.itemView.getTag())) {
                            bindView(holder, audioFile);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // Example: if window 2 is current and paused, row 2 keeps the highlight once playback
            // has started, but its indicator is hidden.
            int currentWindowIndex = player.getCurrentWindowIndex();
            if (position != currentWindowIndex) {
                holder.trackFrame.setBackgroundColor(getResources().getColor(R.color._dos_white));
                holder.playState.setVisibility(View.INVISIBLE);
            } else {
                if (isPlayStarted) {
                    holder.trackFrame.setBackgroundColor(getResources().getColor(R.color._dos_playState));
                }
                holder.playState.setVisibility(player.isPlaying() ? View.VISIBLE : View.INVISIBLE);
            }
        }

        /**
         * Fills title and artist from the tag, builds a cover URL from the CUSTOM1 field through
         * _dos_FlavorUtils and loads it with Glide using a cross-fade.
         */
        private void bindView(@NonNull TracksAdapter.ViewHolder holder, AudioFile audioFile) {

            if (audioFile == null){
                return;
            }

            try {
                // A file without a tag gives null here; the following call throws, the exception
                // is recorded and the row stays blank.
                Tag tag = audioFile.getTag();
                holder.track.setText(tag.getFirst(FieldKey.TITLE));
                holder.artist.setText(tag.getFirst(FieldKey.ARTIST));

                String coverUrl =  _dos_FlavorUtils._dos_prepareTrackCoverUrl(tag.getFirst(FieldKey.CUSTOM1));
                Glide.with(getActivity())
                        .load(coverUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.albumCover);

            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        /**
         * Wraps the file in a content URI through FileProvider so the receiving app can read it,
         * then shows the system share chooser with an audio type.
         */
        private void shareTrack(int position) {
            File file = tracksFiles[position];

            Uri contentUri = FileProvider.getUriForFile(
                    getActivity(),
                    BuildConfig.APPLICATION_ID + PROVIDER,
                    file);

            ShareCompat.IntentBuilder.from(getActivity())
                    .setStream(contentUri)
                    .setType("audio/*")
                    .setChooserTitle(getString(R.string._dos_share))
                    .startChooser();
        }

        /**
         * Returns true only when the file was deleted. A successful delete reloads the list and
         * playlist before the row is removed, so later rows shift down by one: deleting row 2 of 5
         * leaves 4 rows and playlist windows.
         */
        private boolean deleteFile(int position) {
            try {
                boolean res = tracksFiles[position].delete();
                if (res) {
                    loadFileList();

                    ((_dos_MainActivity)getActivity())._dos_updatePositionTitle(1);
                    // Only the removed row is animated; remaining rows keep their old bindings
                    // until they are rebound.
                    notifyItemRemoved(position);

                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                return false;
            }
        }

        /**
         * Sets a file URI as the system default ringtone, which needs write-settings access. Any
         * failure, such as a stale index, is recorded and no toast is shown.
         */
        public void setAsRingtone(int fileIndex) {
            try {

                Uri uri = Uri.fromFile(tracksFiles[fileIndex]);
                RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_RINGTONE, uri);
                _dos_CommonUtils._dos_showToast(R.string._dos_set_ringtone_updated, Toast.LENGTH_LONG);

            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);

            }
        }


        @Override
        public int getItemCount() {
            // A null array from a failed listing shows as an empty list.
            return tracksFiles != null ? tracksFiles.length : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // All rows share one type, so every recycled holder can show any file.
            return 1;
        }
    }

    /**
     * Supplies notification text by reading the current file's tags synchronously each time the
     * notification manager asks.
     */
    private class DescriptionAdapter implements PlayerNotificationManager.MediaDescriptionAdapter{

        @Override
        public String getCurrentContentTitle(Player player) {

            if (tracksFiles == null || tracksFiles.length <= 0){
                return _dos_CommonUtils._dos_prepareString("No ti_dos_tle");
            }

            try {
                int currentWindowIndex = player.getCurrentWindowIndex();
                // Relies on playlist window index equaling the index in tracksFiles.
                AudioFile audioFile = AudioFileIO.readMagic(tracksFiles[currentWindowIndex]);
                // A missing tag throws and falls through to the fallback text below.
                return audioFile.getTag().getFirst(FieldKey.TITLE);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            return _dos_CommonUtils._dos_prepareString("No ti_dos_tle");

        }

        @Override
        public PendingIntent createCurrentContentIntent(Player player) {
            // Returning null means tapping the notification opens nothing.
            return null;
        }

        @Override
        public String getCurrentContentText(Player player) {
            if (tracksFiles == null || tracksFiles.length <= 0){
                return _dos_CommonUtils._dos_prepareString("No descr_dos_iption");
            }
            try {
                int currentWindowIndex = player.getCurrentWindowIndex();
                AudioFile audioFile = AudioFileIO.readMagic(tracksFiles[currentWindowIndex]);
                return audioFile.getTag().getFirst(FieldKey.ARTIST);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            return _dos_CommonUtils._dos_prepareString("No descr_dos_iption");
        }

        @Override
        public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
            // Returning null without using the callback leaves the notification without a large
            // icon.
            return null;
        }
    }
}
