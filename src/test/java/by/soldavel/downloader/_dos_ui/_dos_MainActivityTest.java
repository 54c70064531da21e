package by.soldavel.downloader._dos_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import by.soldavel.downloader.R;
import by.soldavel.downloader._dos_Start;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class _dos_MainActivityTest {

    @Test
    public void launcherHandsOnToMainScreenWithThreeTabs() throws Exception {
        Activity main = _dos_Start.launch();

        assertTrue(main instanceof _dos_MainActivity);
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id._dos_bottom_nav_view)).getMenu();
        assertEquals(3, tabs.size());
        assertEquals("Load", tabs.getItem(0).getTitle());
        assertEquals("Tracks", tabs.getItem(1).getTitle());
        assertEquals("Settings", tabs.getItem(2).getTitle());
        assertTrue(tabs.getItem(0).isChecked());
        assertEquals("Load music", ((Toolbar) main.findViewById(R.id._dos_toolbar)).getTitle());
    }
}
