/*
 * Hosts the app's three main pages in a swipeable pager that is tied to a bottom navigation bar, a
 * toolbar and a side drawer. A tap on a bottom item moves the pager. Each page change then checks
 * the matching bottom item, retitles the toolbar and saves the tab index with Paper, so the next
 * launch reopens that tab. On the tracks page an extra text view shows how many files the tracks
 * folder holds and their total size. Toolbar and drawer actions open the instruction dialog, share
 * the app or open the privacy page.
 */
package by.soldavel.downloader._dos_ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import by.soldavel.downloader.R;
import by.soldavel.downloader._dos_AdConfig;
import by.soldavel.downloader._dos_ui._dos_Views._dos_Text;
import by.soldavel.downloader.utils._dos_CommonUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.paperdb.Paper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class _dos_MainActivity extends AppCompatActivity {

    private DrawerLayout _dos_drawer;
    private Toolbar _dos_toolbar;
    private _dos_Text _dos_textView;
    private BottomNavigationView _dos_navView;
    private ViewPager _dos_viewPager;
    private _dos_ViewPagerAdapter _dos_adapter;

    private AppOpenAd _dos_resumeAppAd;
    private boolean _dos_isResumeOpenApp = true;
    private int _dos_resumeAdsPer = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Light status bar mode (API 23+) draws dark icons, so a white bar stays readable; below
        // that only the bar colour can change, so a colour resource is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.WHITE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color._dos_grafyfdf));
        }
        setContentView(R.layout._dos_activity_main);

        // The toolbar must be looked up before _dos_setUpDrawer, because the drawer toggle is
        // built against it.
        _dos_toolbar = findViewById(R.id._dos_toolbar);
        _dos_textView = findViewById(R.id._dos_title);

        _dos_setUpDrawer();
        _dos_toolbar.setTitle(getString(R.string._dos_load_title));
        _dos_toolbar.inflateMenu(R.menu._dos_toolbar_menu);
        _dos_toolbar.setOnMenuItemClickListener(_dos_menuItemClickListener);
        _dos_navView = findViewById(R.id._dos_bottom_nav_view);
        // Returning false leaves the item unchecked here; onPageSelected checks it once the pager
        // has moved, so pager and bar state stay in step whether the user taps or swipes.
        _dos_navView.setOnNavigationItemSelectedListener(item -> {
            final int _dos_itemId = item.getItemId();
            if (_dos_itemId == R.id._dos_navigation_load) {
                _dos_viewPager.setCurrentItem(0);
            } else if (_dos_itemId == R.id._dos_navigation_tracks) {
                _dos_viewPager.setCurrentItem(1);
            } else if (_dos_itemId == R.id._dos_settings) {
                _dos_viewPager.setCurrentItem(2);
            }
            return false;
        });

        _dos_viewPager = findViewById(R.id._dos_pager);
        _dos_adapter = new _dos_ViewPagerAdapter(getSupportFragmentManager());
        _dos_viewPager.setAdapter(_dos_adapter);
        // A limit of 5 is above the 3 pages, so every page fragment is kept alive once created
        // rather than being destroyed off screen.
        _dos_viewPager.setOffscreenPageLimit(5);
        _dos_viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()   {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                _dos_navView.getMenu().getItem(position).setChecked(true);
                _dos_updatePositionTitle(position);
                try {
                    Paper.book().write(_dos_CommonUtils._dos_prepareString("ta_dos_b_item"), position);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

        });

        // Reads the last saved tab, falling back to page 0 when nothing is stored.
        int tabPosition = Paper.book().read(_dos_CommonUtils._dos_prepareString("t_dos_ab_item"), 0);
        _dos_viewPager.setCurrentItem(tabPosition);

    }

    /**
     * The instruction item opens the dialog and consumes the event; any other item is handed to
     * the activity's default option handling.
     */
    Toolbar.OnMenuItemClickListener _dos_menuItemClickListener = item -> {
        if (item.getItemId() == R.id._dos_instruction) {
            _dos_InstructionDialog._dos_show(_dos_MainActivity.this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    };

    /**
     * Wires the hamburger toggle to the drawer and sets up its share, privacy and how-to entries,
     * each of which closes the drawer after acting.
     */
    public void _dos_setUpDrawer() {
        try {
            _dos_drawer = findViewById(R.id._dos_drawer_layout);
            // The app name serves as both the open and close accessibility description.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, _dos_drawer, _dos_toolbar, R.string.app_name, R.string.app_name);
            _dos_drawer.addDrawerListener(toggle);
            toggle.setDrawerIndicatorEnabled(true);
            toggle.syncState();
            findViewById(R.id._dos_share).setOnClickListener(view -> {
                _dos_CommonUtils._dos_shareApp(_dos_MainActivity.this);
                _dos_drawer.closeDrawers();
            });
            findViewById(R.id._dos_privacy).setOnClickListener(view -> {
                _dos_CommonUtils._dos_openPrivacy(_dos_MainActivity.this);
                _dos_drawer.closeDrawers();
            });
            findViewById(R.id._dos_howto).setOnClickListener(view -> {
                _dos_InstructionDialog._dos_show(_dos_MainActivity.this);
                _dos_drawer.closeDrawers();
            });
        } catch (Exception e) {
        }
    }

    public void _dos_setToolbarTitle(CharSequence title) {
        _dos_toolbar.setTitle(title);
    }

    /**
     * Sets the toolbar title to the condensed title of the bottom menu item at this position, and
     * shows the folder info line only for position 1.
     */
    public void _dos_updatePositionTitle(int position) {
        File _dos_folder = null;
        final String _dos_current_pos_title = _dos_navView.getMenu().getItem(position).getTitleCondensed().toString();

        try {
            if (position == 1) {
                _dos_folder = new File(_dos_CommonUtils._dos_getTracksDir());
                _dos_textView.setVisibility(View.VISIBLE);
            } else {
                _dos_textView.setVisibility(View.GONE);
            }
            // listFiles() returns null when the path is not a readable directory, and in that case
            // the info text is left as it was.
            if (_dos_folder != null && _dos_folder.listFiles() != null) {
                String _dos_value = _dos_CommonUtils._dos_getDirSizeFormatted(_dos_folder);
                // A non-empty size gets a separator prefix, so a size of "2 MB" becomes "  -  2
                // MB" and is formatted together with the file count, for example 3, into the
                // dir_info string.
                _dos_value = (!TextUtils.isEmpty(_dos_value)) ? "  -  " + _dos_value : _dos_value;
                _dos_textView.setText(String.format(getString(R.string._dos_dir_info), _dos_folder.listFiles().length, _dos_value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        _dos_setToolbarTitle(_dos_current_pos_title);
    }

    /**
     * Builds a page for index 0 (load), 1 (tracks) or 2 (settings), matching the order of the
     * bottom menu items.
     */
    private class _dos_ViewPagerAdapter extends FragmentStatePagerAdapter {

        public List<Fragment> _dos_fragmentList = new ArrayList<>();

        _dos_ViewPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                _dos_LoadMediaFragment fragment = new _dos_LoadMediaFragment();
                // Every fragment the pager asks for is appended to this list, including fresh ones
                // made when the state adapter recreates a page.
                _dos_fragmentList.add(fragment);
                return fragment;
            } else if (position == 1) {
                _dos_TracksListFragment fragment = new _dos_TracksListFragment();
                _dos_fragmentList.add(fragment);
                return fragment;
            } else if (position == 2) {
                _dos_SettingsFragment fragment = new _dos_SettingsFragment();
                _dos_fragmentList.add(fragment);
                return fragment;
            }
            // Any index outside 0–2 gets a load page that is not recorded in the list.
            return new _dos_LoadMediaFragment();
        }

        @Override
        public int getCount() {
            return 3;
        }

    }

    private void _dos_loadResumeAppAd() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            AppOpenAd.load(
                    this,
                    _dos_AdConfig._dos_OPEN_APP_AD_UNIT_ID,
                    adRequest,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull AppOpenAd ad) {
                            super.onAdLoaded(ad);
                            _dos_resumeAppAd = ad;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                            super.onAdFailedToLoad(adError);
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    int counter = 0;

    @Override
    protected void onResume() {
        super.onResume();
    }

}
