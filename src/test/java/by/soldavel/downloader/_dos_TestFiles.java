package by.soldavel.downloader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import by.soldavel.downloader.utils._dos_CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Test helpers: tracks of the tests' own making, the main screen's pages and waiting for the app's
 * background work.
 */
public class _dos_TestFiles {
    /** The load page's first-run flag; tests of a later launch store it before starting. */
    public static final String FIRST_RUN = _dos_CommonUtils._dos_prepareString("prelo_dos_ad_first");

    /** The main screen's page (pager fragment) of the given type. */
    public static <T extends Fragment> T page(Activity main, Class<T> type) {
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Writes a short silent MP3 (MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz), no tags. */
    public static File silentMp3(File file) throws Exception {
        file.getParentFile().mkdirs();
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < 40; i++) {
                out.write(frame);
            }
        }
        return file;
    }

    /** A silent MP3 tagged with artist, title, album and cover URL (custom field). */
    public static File taggedMp3(File file, String artist, String title, String cover) throws Exception {
        AudioFile audio = AudioFileIO.read(silentMp3(file));
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ALBUM, "LP");
        tag.setField(FieldKey.CUSTOM1, cover);
        audio.commit();
        return file;
    }

    public static String tag(File file, FieldKey key) throws Exception {
        return AudioFileIO.read(file).getTag().getFirst(key);
    }

    /** Runs the main looper and waits (up to 10 s) until the app's background work meets cond. */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (cond.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
