/*
 * Robolectric tests for the app's entry point and navigation. They cover the launcher handing over
 * to the main screen, the splash screen choosing ads from the network country, the bottom tabs and
 * pager staying in step with the toolbar title, the chosen page being restored in a new activity,
 * and the actions of the drawer rows and the toolbar instruction item. The helpers advance the
 * paused main looper by a second at a time and force the drawer's scroller forward, because no
 * frames are ever drawn.
 */
package by.soldavel.downloader._dos_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import by.soldavel.downloader.R;
import by.soldavel.downloader._dos_Config;
import by.soldavel.downloader._dos_Start;
import by.soldavel.downloader._dos_TestFiles;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class _dos_MainActivityTest {

    private static void idle() {
        // Advances the main looper's clock by one second, running every task posted or due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets the drawer's closing run to its end (Robolectric draws no frames, so it scrolls it). */
    private static boolean closed(DrawerLayout drawer) {
        idle();
        drawer.computeScroll();
        idle();
        return !drawer.isDrawerOpen(GravityCompat.START);
    }

    private static String toolbarTitle(Activity main) {
        return ((Toolbar) main.findViewById(R.id._dos_toolbar)).getTitle().toString();
    }

    @Test
    public void launcherHandsOnToMainScreenWithThreeTabs() throws Exception {
        // launch returns the activity that starting the app ends on; here it must be the main
        // screen.
        Activity main = _dos_Start.launch();

        assertTrue(main instanceof _dos_MainActivity);
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id._dos_bottom_nav_view)).getMenu();
        assertEquals(3, tabs.size());
        assertEquals("Load", tabs.getItem(0).getTitle());
        assertEquals("Tracks", tabs.getItem(1).getTitle());
        assertEquals("Settings", tabs.getItem(2).getTitle());
        // The first tab starts checked, and its page sets the toolbar title.
        assertTrue(tabs.getItem(0).isChecked());
        assertEquals("Load music", toolbarTitle(main));
    }

    private static Object interstitial(Activity splash) throws Exception {
        // No accessor exists, so the private field is read by reflection; null means no
        // interstitial was created.
        Field field = _dos_SplashActivity.class.getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        return field.get(splash);
    }

    @Test
    public void splashSetsAdsFromTheCountryAndOpensMainWhenNoAdComes() throws Exception {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // "hk" disables ads and creates no interstitial, while "us" enables them and creates one.
        // In both cases the splash screen moves on to the main screen.
        shadowOf(telephony).setNetworkCountryIso("hk");
        Activity splash = Robolectric.setupActivity(_dos_SplashActivity.class);
        // _dos_isAdsEnabled is static, so each splash setup overwrites it; it is checked right
        // after each one.
        assertFalse(_dos_SplashActivity._dos_isAdsEnabled);
        assertNull(interstitial(splash));
        assertEquals(_dos_MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        shadowOf(telephony).setNetworkCountryIso("us");
        splash = Robolectric.setupActivity(_dos_SplashActivity.class);
        assertTrue(_dos_SplashActivity._dos_isAdsEnabled);
        assertNotNull(interstitial(splash));
        assertEquals(_dos_MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsAndPagesStayInStepAndThePageIsRestored() {
        Activity main = Robolectric.setupActivity(_dos_MainActivity.class);
        BottomNavigationView nav = main.findViewById(R.id._dos_bottom_nav_view);
        ViewPager pager = main.findViewById(R.id._dos_pager);
        // Read from the activity root; its visibility depends on the selected page.
        View dirInfo = main.findViewById(R.id._dos_title);

        // A tab click moves the pager, and the later setCurrentItem moves the tab, so the test
        // covers both directions.
        nav.findViewById(R.id._dos_navigation_tracks).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(nav.getMenu().getItem(1).isChecked());
        assertEquals("My tracks", toolbarTitle(main));
        assertEquals(View.VISIBLE, dirInfo.getVisibility());

        pager.setCurrentItem(2);
        idle();
        assertTrue(nav.getMenu().getItem(2).isChecked());
        assertEquals("Settings", toolbarTitle(main));
        assertEquals(View.GONE, dirInfo.getVisibility());
        // The settings page's view is a direct child of the pager.
        assertSame(pager, _dos_TestFiles.page(main, _dos_SettingsFragment.class).getView().getParent());

        // setupActivity passes no saved instance state, so page 2 must be restored from state that
        // outlives the first activity.
        Activity next = Robolectric.setupActivity(_dos_MainActivity.class);
        assertEquals(2, ((ViewPager) next.findViewById(R.id._dos_pager)).getCurrentItem());
        assertEquals("Settings", toolbarTitle(next));
    }

    @Test
    public void drawerRowsAndToolbarItemAct() {
        Activity main = Robolectric.setupActivity(_dos_MainActivity.class);
        DrawerLayout drawer = main.findViewById(R.id._dos_drawer_layout);

        // Opening without animation makes the drawer open at once, so the clicked row is on
        // screen.
        drawer.openDrawer(GravityCompat.START, false);
        main.findViewById(R.id._dos_share).performClick();
        idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with an "?id=" query naming this app's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + main.getPackageName()));
        assertTrue(closed(drawer));

        drawer.openDrawer(GravityCompat.START, false);
        main.findViewById(R.id._dos_privacy).performClick();
        idle();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The privacy row opens the configured privacy address with ACTION_VIEW.
        assertEquals(_dos_Config._dos_privacy, privacy.getDataString());
        assertTrue(closed(drawer));

        drawer.openDrawer(GravityCompat.START, false);
        main.findViewById(R.id._dos_howto).performClick();
        idle();
        Dialog howTo = ShadowDialog.getLatestDialog();
        // The how-to row shows an instruction dialog, which its close icon dismisses.
        assertTrue(howTo instanceof _dos_InstructionDialog && howTo.isShowing());
        assertTrue(closed(drawer));
        howTo.findViewById(R.id._dos_icClose).performClick();
        assertFalse(howTo.isShowing());

        ((Toolbar) main.findViewById(R.id._dos_toolbar)).getMenu().performIdentifierAction(R.id._dos_instruction, 0);
        Dialog instruction = ShadowDialog.getLatestDialog();
        // The toolbar item creates a new dialog instance rather than reusing the how-to one, and
        // _dos_start_used closes it.
        assertTrue(instruction != howTo && instruction.isShowing());
        instruction.findViewById(R.id._dos_start_used).performClick();
        assertFalse(instruction.isShowing());
    }
}
