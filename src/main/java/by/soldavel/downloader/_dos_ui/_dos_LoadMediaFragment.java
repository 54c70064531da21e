/*
 * Takes a link from the clipboard, a tap on the URL field or a preset link on first launch, and
 * asks _dos_RestApiWorker for the post's data. It shows the post's music title, album, author and
 * cover, and queues the music track through DownloadManager. onViewCreated binds the views and
 * registers trackDownloadReceiver. loadVideo disables the controls until the observed data
 * arrives, stores it in mediaDetailResponse and fills the views. downloadTrack reads that field,
 * queues the file and records the download id in downloads. The receiver matches finished ids
 * against that map, tags the file and notifies the tracks list. The receiver registered in
 * onViewCreated is unregistered in onDestroyView.
 */
package by.soldavel.downloader._dos_ui;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import by.soldavel.downloader.R;
import by.soldavel.downloader._dos_AdConfig;
import by.soldavel.downloader._dos_Config;
import by.soldavel.downloader._dos_RestApiWorker;
import by.soldavel.downloader._dos_resp._dos_PostData;
import by.soldavel.downloader._dos_ui._dos_Views._dos_ImageView;
import by.soldavel.downloader._dos_ui._dos_Views._dos_Text;
import by.soldavel.downloader.utils._dos_AdsInit;
import by.soldavel.downloader.utils._dos_AudioMetaUtils;
import by.soldavel.downloader.utils._dos_CommonUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.wang.avi.AVLoadingIndicatorView;

import io.paperdb.Paper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class _dos_LoadMediaFragment extends Fragment implements _dos_AdsInit {

    private _dos_ImageView coverImage;
    private View mediaBackground;
    private _dos_Text titleText, albumText, trackText;
    private Button downloadVideoButton, shareVideoButton, downloadTrackButton;
    private AVLoadingIndicatorView progressIndicator;
    private AppCompatEditText urlField;
    /**
     * Last value delivered to loadVideo's observer, possibly null; downloadTrack reads it and
     * pairs it with each file it queues.
     */
    private _dos_PostData mediaDetailResponse;
    private ClipboardManager clipboard;
    private ViewGroup adViewContainer;
    /**
     * Kept so that showToast can cancel the previous message before showing the next one.
     */
    private Toast messageToast;
    /**
     * Destination of the most recently queued track, set by downloadTrack and cleared by
     * trackDownloadReceiver when any of this fragment's downloads finishes.
     */
    private File trackFile;
    private Uri trackFileUri;
    private ProgressBar loadProgress;
    // Queued downloads by id, each with its file and the music data it was queued with.
    private final Map<Long, Pair<File, _dos_PostData>> downloads = new HashMap<>();

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout._dos_fragment_load, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coverImage = view.findViewById(R.id._dos_cover);
        progressIndicator = view.findViewById(R.id._dos_avprogress);
        loadProgress = view.findViewById(R.id._dos_progressBar);
        titleText = view.findViewById(R.id._dos_title);
        albumText = view.findViewById(R.id._dos_album);
        mediaBackground = view.findViewById(R.id._dos_media_bg);
        trackText = view.findViewById(R.id._dos_track);
        downloadVideoButton = view.findViewById(R.id._dos_download_video);
        downloadTrackButton = view.findViewById(R.id._dos_download_track);
        shareVideoButton = view.findViewById(R.id._dos_share_to_tik);
        urlField = view.findViewById(R.id._dos_url);
        adViewContainer = view.findViewById(R.id._dos_ad_view);
        // The clipboard service is taken from the context held by _dos_CommonUtils, not from the
        // fragment.
        clipboard = (ClipboardManager) _dos_CommonUtils.get_dos_context().getSystemService(Context.CLIPBOARD_SERVICE);
        // Registered on the activity, so it outlives this view unless onDestroyView unregisters
        // it; each view creation adds one registration and each view destruction removes one.
        getActivity().registerReceiver(trackDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // Tapping the URL field reads the clipboard rather than opening plain text entry.
        urlField.setOnClickListener(view1 -> checkLinkFromClipboard());
        // All three buttons start the same track download.
        downloadVideoButton.setOnClickListener(view1 -> downloadTrack());
        shareVideoButton.setOnClickListener(view1 -> downloadTrack());
        downloadTrackButton.setOnClickListener(view1 -> downloadTrack());

        // Runs only while the Paper key is absent: it shows the instruction dialog after 1100 ms
        // and loads the preset link, then writes the key so later launches skip both.
        if (!Paper.book().contains(_dos_CommonUtils._dos_prepareString("prelo_dos_ad_first"))) {
            new Handler().postDelayed(() -> _dos_InstructionDialog._dos_show(getActivity()), 1100);
            preloadLink();
            Paper.book().write(_dos_CommonUtils._dos_prepareString("prelo_dos_ad_first"), true);
        }
    }

    /**
     * Returns true when write access is already granted; otherwise starts the system request under
     * the given code and returns false, so the caller stops and onRequestPermissionsResult resumes
     * the work.
     */
    private boolean checkStoragePermission(int code) {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
            return false;
        }
        return true;
    }

    /**
     * Keeps the last space-separated token of the preset that contains "http"; if no token does,
     * the whole preset string is passed on.
     */
    private void preloadLink() {
        String link = _dos_Config._dos_preloadLink;
        for (String s : link.split(" ")) {
            if (s.contains("http")) {
                link = s;
            }
        }
        loadVideo(link);
    }

    /**
     * Needs storage permission first; code 35 makes onRequestPermissionsResult call this method
     * again once the user grants it.
     */
    private void downloadTrack() {
        if (!checkStoragePermission(35)) {
            return;
        }
        try {
            // mediaDetailResponse or its music can be null if the controls were enabled by a null
            // response. The resulting exception is caught below, reported and shown.
            _dos_PostData.Music musicModel = mediaDetailResponse.music;
            String trackLink = musicModel.playUrl;
            // Example: author "A/B" and title "Song" give "A_B - Song", plus ".mp3" when "mp3"
            // appears anywhere in playUrl, otherwise ".mp4".
            String fileName = toFileName(musicModel.authorName + " - " + musicModel.title) + (trackLink.contains("mp3") ? ".mp3" : ".mp4");
            // When _dos_CommonUtils reports this name as already present, nothing is queued and
            // the button stays as it was.
            if (_dos_CommonUtils._dos_checkTrackExists(fileName)) {
                showToast(R.string._dos_track_already_loading);
                return;
            }
            // Stays disabled until trackDownloadReceiver re-enables it when a download completes,
            // or until the catch below does if queueing fails.
            downloadTrackButton.setEnabled(false);
            // Path inside the public Downloads directory, under the folder named by the
            // _dos_load_dir_name string.
            String fileUrl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + getString(R.string._dos_load_dir_name) + "/" + fileName;
            trackFile = new File(fileUrl);
            trackFileUri = Uri.fromFile(trackFile);
            // setDestinationUri below replaces the destination set on this builder, so the file
            // lands in the app's subfolder rather than directly in Downloads.
            DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(trackLink))
                    .setTitle(_dos_CommonUtils.get_dos_resources().getString(R.string._dos_app_name))
                    .setDescription(_dos_CommonUtils._dos_prepareString("Dow_dos_nloading ") + fileName)
                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            DownloadManager manager = (DownloadManager) _dos_CommonUtils.get_dos_context().getSystemService(Context.DOWNLOAD_SERVICE);
            downloadRequest.setDestinationUri(trackFileUri);
            // The enqueue id keys the map, so the receiver can tell this fragment's downloads from
            // all others. The data is captured at queue time, so a later loadVideo does not change
            // the tags written for this file.
            downloads.put(manager.enqueue(downloadRequest), new Pair<>(trackFile, mediaDetailResponse));
            loadProgress.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            downloadTrackButton.setEnabled(true);
            showToast(R.string._dos_track_load_error);
        }
    }

    /**
     * Replaces the path separators and NUL with underscores, so "AC/DC" becomes "AC_DC"; every
     * other character is kept.
     */
    private static String toFileName(String name) {
        return name.replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

    /**
     * Example: text "see httpA and httpB" loads "httpB"; text without "http" is passed on whole.
     */
    private void loadVideo(String link) {
        // Keep the last space-separated token that looks like a link.
        for (String s : link.split(" ")) {
            if (s.contains("http")) {
                link = s;
            }
        }

        loadNativeAds();
        urlField.setText(link);
        progressIndicator.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.INVISIBLE);
        // The controls stay disabled until the observer below delivers a result.
        setControlsEnabled(false);
        _dos_RestApiWorker apiWorker = new _dos_RestApiWorker();
        // The observer is bound to the view's lifecycle. Every emission, null included, overwrites
        // mediaDetailResponse and re-enables the controls.
        apiWorker._dos_loadMediaPage(link).observe(getViewLifecycleOwner(), data -> {
            mediaDetailResponse = data;
            showVideoData(data);
            showCover(data);
            setControlsEnabled(true);
        });
    }

    /**
     * Any granted result first refreshes the tracks list when a listener is set; then only code 35
     * retries the download or explains the refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && _dos_TracksListFragment._dos_tracksUpdateListener != null) {
            _dos_TracksListFragment._dos_tracksUpdateListener._dos_onTracksUpdate();
        }
        switch (requestCode) {
            case 35:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadTrack();
                } else {
                    showPermissionErrorDialog();
                }
                break;
        }
    }

    private void showPermissionErrorDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string._dos_permission_error)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * loadVideo assigns mediaDetailResponse from data just before this call, so the first check
     * catches a null response and the second catches missing music data.
     */
    private void showVideoData(_dos_PostData data) {
        if (mediaDetailResponse == null || data.music == null) {
            showToast(R.string._dos_load_media_error);
            return;
        }
        try {
            titleText.setText(data.music.title);
            albumText.setText(data.music.album);
            trackText.setText(data.music.authorName);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // The media background is shown even when setting the texts throws.
            mediaBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both listener callbacks return false, so Glide still handles the result itself. On success
     * the spinner is hidden, the cover is shown and the clipboard is cleared. On failure the
     * spinner stays visible and the cover stays invisible.
     */
    private void showCover(_dos_PostData mediaPost) {
        if (mediaPost == null || mediaPost.music == null) {
            return;
        }
        // The same CenterCrop applies to static bitmaps and, through the WebP transformation, to
        // animated WebP drawables.
        CenterCrop centerCrop = new CenterCrop();
        Glide.with(getActivity())
                .load(mediaPost.music.coverLarge)
                .optionalTransform(centerCrop)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerCrop))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressIndicator.setVisibility(View.GONE);
                        coverImage.setVisibility(View.VISIBLE);
                        clearClipData();
                        return false;
                    }
                })
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(coverImage);
    }

    /**
     * Only the first clip item is read, and a link loads only if its text contains one of the two
     * _dos_prepareString markers. Exceptions, such as a clip item without text, are reported
     * instead of thrown.
     */
    private void checkLinkFromClipboard() {
        try {
            if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip() != null) {
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                if (item != null) {
                    String url = item.getText().toString();
                    boolean boolTik = url.contains(_dos_CommonUtils._dos_prepareString("ti_dos_ktok"));
                    boolean boolLink = url.contains(_dos_CommonUtils._dos_prepareString("lik_dos_ee"));
                    if (boolTik | boolLink) {
                        loadVideo(item.getText().toString());
                        // Clearing the clip stops the next onResume check from loading the same
                        // link again.
                        clearClipData();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void clearClipData() {
        // Replaces the primary clip with a fresh plain-text clip, so the marker checks above no
        // longer match the old link.
        ClipData clip = ClipData.newPlainText("", "");
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Called on every loadVideo; nothing loads while the splash activity's ad flag is false, and a
     * loaded ad is passed to initAdView.
     */
    private void loadNativeAds() {
        if (!_dos_SplashActivity._dos_isAdsEnabled) {
            return;
        }

        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), _dos_AdConfig._dos_NATIVE_AD_LOAD_UNIT)
                .forNativeAd(this::initAdView)
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                        .build());
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds the ad's asset views, hides the headline or call-to-action when the ad lacks one, and
     * replaces any ad already shown. Errors are reported and shown as a toast.
     */
    private void initAdView(NativeAd nativeAd) {
        if (nativeAd == null) {
            return;
        }
        try {
            LayoutInflater inflater = (LayoutInflater) _dos_CommonUtils.get_dos_context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            NativeAdView adView = (NativeAdView) inflater.inflate(R.layout._dos_native_ad_load_layout, null);
            adView.setBodyView(adView.findViewById(R.id._dos_secondary));
            adView.setHeadlineView(adView.findViewById(R.id._dos_headline));
            adView.setMediaView(adView.findViewById(R.id._dos_media_view));
            adView.setCallToActionView(adView.findViewById(R.id._dos_call_to_action));
            adView.setStarRatingView(adView.findViewById(R.id._dos_rating_bar));
            // Header.
            if (nativeAd.getHeadline() == null) {
                adView.getHeadlineView().setVisibility(View.INVISIBLE);
            } else {
                adView.getHeadlineView().setVisibility(View.VISIBLE);
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            }
            // body.
            if (!TextUtils.isEmpty(nativeAd.getBody())) {
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.GONE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
            if (nativeAd.getMediaContent() != null) {
                adView.getMediaView().setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
            }
            adView.setNativeAd(nativeAd);
            // Only the most recent ad stays in the container.
            adViewContainer.removeAllViews();
            adViewContainer.addView(adView);
            adViewContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            _dos_CommonUtils._dos_showToast(e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the clipboard 200 ms after resuming, so a link copied elsewhere loads on return to
        // this screen.
        new Handler().postDelayed(this::checkLinkFromClipboard, 200);
    }

    @Override
    public void _dos_onAdsInit() {
    }

    /**
     * Canceling first keeps rapid messages from queuing behind each other.
     */
    private void showToast(int textId) {
        if (messageToast != null) {
            messageToast.cancel();
        }
        messageToast = _dos_CommonUtils._dos_showToast(textId);
    }

    private void setControlsEnabled(boolean value) {
        downloadVideoButton.setEnabled(value);
        downloadTrackButton.setEnabled(value);
        shareVideoButton.setEnabled(value);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated.
        getActivity().unregisterReceiver(trackDownloadReceiver);
    }

    /**
     * Runs on every ACTION_DOWNLOAD_COMPLETE the activity receives. A download of this fragment
     * that succeeded is tagged with the file and data it was queued with; one that failed is
     * shown as an error. Then the file fields are cleared and the controls re-enabled.
     */
    private BroadcastReceiver trackDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the extra is missing. remove returns null for ids not queued
            // here, and for an id already handled, so those broadcasts stop at the next check.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Pair<File, _dos_PostData> download = downloads.remove(id);
            if (download == null) {
                return;
            }
            Cursor cursor = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(id));
            // Success requires both a row for the id and a successful status; a missing row counts
            // as an error.
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                // Tags the file with the data it was queued with, not the data currently shown.
                _dos_AudioMetaUtils._dos_storeTrackMetaData(download.first, download.second);
                showToast(R.string._dos_track_loading);
            } else {
                showToast(R.string._dos_track_load_error);
            }
            cursor.close();
            downloadTrackButton.setEnabled(true);
            // The file fields are cleared even if other queued downloads are still running.
            trackFileUri = null;
            trackFile = null;
            setControlsEnabled(true);
            loadProgress.setVisibility(View.INVISIBLE);
            // Refreshes the tracks list so the new file appears there.
            _dos_TracksListFragment._dos_tracksUpdateListener._dos_onTracksUpdate();
        }
    };
}
