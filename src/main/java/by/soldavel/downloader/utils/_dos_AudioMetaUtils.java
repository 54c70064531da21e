package by.soldavel.downloader.utils;

import by.soldavel.downloader._dos_FlavorUtils;
import by.soldavel.downloader._dos_resp._dos_PostData;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class _dos_AudioMetaUtils {
    public static void _dos_storeTrackMetaData(File _dos_trackFile, _dos_PostData _dos_postData) {
        // Without music data there is nothing to tag, so the file is left as it is.
        if (_dos_postData == null || _dos_postData.music == null) return;

        try {
            // readMagic picks the audio format from the file contents, not the extension. A file
            // without tags gets the format's default tag. Any failure while reading, tagging or
            // committing is logged and reported, and the file keeps its old tags.
            AudioFile audioFile = AudioFileIO.readMagic(_dos_trackFile);
            Tag _dos_audioFileTag = audioFile.getTagOrCreateAndSetDefault();
            _dos_audioFileTag.setField(FieldKey.ARTIST, _dos_postData.music.authorName);
            _dos_audioFileTag.setField(FieldKey.TITLE, _dos_postData.music.title);
            _dos_audioFileTag.setField(FieldKey.ALBUM, _dos_postData.music.album);
            _dos_audioFileTag.setField(FieldKey.CUSTOM1, _dos_FlavorUtils._dos_prepareTrackCoverUrl(_dos_postData.music.coverThumb));
            audioFile.commit();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
