/*
 * Main screen. On first launch it sends the user to the welcome screen and finishes. Otherwise it
 * builds the toolbar, navigation drawer and tab pages, then opens any path carried in the intent's
 * data. Drawer items go through switchTab, which hides the current fragment and adds or shows the
 * target in one transaction. A presenter bridge lets the download pages set drawer badges. Back
 * closes the drawer, lets the current page consume it, returns to the downloading tab, or exits on
 * a second press. Between onResume and onPause the activity registers itself with the application.
 */
package com.lanveto.utorrent;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.lanveto.config.AppInitializer;
import com.lanveto.download.DownloadManager2;
import com.lanveto.download.UpdateChecker;
import com.lanveto.torrent.TorrentAPI;
import com.lanveto.torrent.parse.TorrentPathFragment;
import com.lanveto.util.AppGlobals;
import com.lanveto.util.PreferenceStore;
import com.daldevik.helper.Logger;

import java.util.ArrayList;
import java.util.List;

public class TorrentActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so every instance shares it. initTabs fills it with index 0 for local video, 1 for
     * local music and 2 for settings.
     */
    private static List<BaseFragment> tabFragments = new ArrayList<>(5);
    private UpdateChecker updateChecker;
    private Handler handler = new Handler();
    /**
     * Holds 0 until the first back press on the downloading tab.
     */
    private long lastBackPressTime = 0;
    private TorrentTabListener presenter;
    /**
     * onBackPressed asks it to handle back only when it is non-null. switchTab sets it back to
     * null.
     */
    BaseFragment currentPage;
    private Menu navMenu;
    /**
     * Fragment shown by the last switchTab. The next switch hides it.
     */
    private Fragment currentFragment;
    protected UTorrentApplication app;

    /**
     * Order matters. The content view must exist before initDrawer looks up its views, initDrawer
     * sets the navMenu that selectDefaultTab reads, and presenter must exist before switchTab
     * builds the download pages.
     */
    private void initialize(){
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            String path = uri == null ? null : uri.getPath();
            // A URI with no path part falls back to its full string.
            if (TextUtils.isEmpty(path)) {
                path = uri == null ? null : uri.toString();
            }
            Logger.log("TorrentActivity", path + " onCreate getData : " + (uri == null ? "aanull" : uri.toString()));
        }

        setContentView(R.layout.a5);

        // Created once and kept, so a later call reuses the same checker.
        if(updateChecker == null){
            updateChecker = new UpdateChecker();
        }
        updateChecker.checkUpdate(this);

        presenter = new TorrentActivityTabBridge(this);

        initDrawer();
        initTabs();
        selectDefaultTab();

        checkIntentPath(getIntent());
    }

    private void showFragment(int menuId){
        switchTab(menuId, null);
    }

    /**
     * For a count above zero, the badge layout holding the number becomes the item's action view.
     * A count of zero or less clears it. Nothing happens before initDrawer has set navMenu.
     * Exceptions are printed and ignored, so a failure leaves the menu unchanged.
     */
    void setMenuBadge(int menuId, int count){
        try{
            if (navMenu != null) {
                MenuItem menuItem = navMenu.findItem(menuId);
                if(count > 0){
                    View badge = LayoutInflater.from(TorrentActivity.this).inflate(R.layout.a0, null);
                    AppCompatTextView countText = (AppCompatTextView)badge.findViewById(R.id.da);
                    countText.setText(String.valueOf(count));

                    MenuItemCompat.setActionView(menuItem, badge);
                } else {
                    MenuItemCompat.setActionView(menuItem, null);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Derives the path the same way initialize does. It opens the path only when one was found,
     * meaning a null intent or null data skips it.
     */
    private void checkIntentPath(Intent intent){
        String path = null;
        Uri uri = null;
        if(intent != null){
            uri = intent.getData();
            path = uri == null ? null : uri.getPath();
            if (TextUtils.isEmpty(path)) {
                path = uri == null ? null : uri.toString();
            }
            Logger.log("TorrentActivity",  path + " checkIntentPath getData : " + (uri == null ? "aanull" : uri.toString()));
        }
        if(path != null){
            TorrentPathFragment.openPath(this, path);
        }

    }

    private void initDrawer(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.l4);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.dn);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.hj,
                R.string.hi);
        drawer.setDrawerListener(toggle);
        // Matches the toggle's indicator to the drawer's current open or closed state.
        toggle.syncState();

        // Set after syncState, so these icons replace the toggle's drawer indicator and the
        // default overflow icon.
        toolbar.setNavigationIcon(R.mipmap.at);
        Drawable drawable = getResources().getDrawable(R.mipmap.as);
        toolbar.setOverflowIcon(drawable);

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.ly);
        // A null tint list keeps the menu icons in their own colours.
        navigationView.setItemIconTintList(null);
        navMenu = navigationView.getMenu();
    }

    private void initTabs(){
        // The list is static: an activity created again gets its own pages, not the last one's.
        tabFragments.clear();
        // The add order fixes the indices that switchTab uses.
        tabFragments.add(LocalFileScanFragment.newInstance("video_category"));
        tabFragments.add(LocalFileScanFragment.newInstance("music_category"));
        tabFragments.add(new SettingsFragment());
    }

    private void exitOnBackPress(){
        // a second back press within 2 s exits; the process is killed unless downloads are still running
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            finish();

            // The kill check runs 300 ms after finish. It is skipped while the controller reports
            // running, and it goes ahead if the manager or controller is null. Example: a press at
            // 0 ms shows the toast. A press at 1500 ms exits. A press at 2500 ms would instead
            // show the toast again and restart the window.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DownloadManager2.getInstance() == null || DownloadManager2.getInstance().getDownloadController() == null || !DownloadManager2.getInstance().getDownloadController().isRunning()) {
                        Process.killProcess(Process.myPid());
                    }
                }
            }, 300);
        } else {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(AppGlobals.getAppContext(), R.string.c5, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the downloading page, then copies that menu item's title to the screen and marks it
     * checked. navMenu must already be set.
     */
    private void selectDefaultTab(){
        showFragment(R.id.ly);
        MenuItem navItem = navMenu.findItem(R.id.ly);
        setTitle(navItem.getTitle());
        navItem.setChecked(true);
    }

    private void releaseCurrentActivity(){
        // Clears the reference only if it still points here, so an activity registered later is
        // not cleared.
        if (equals(app.getCurrentActivity())) {
            app.setCurrentActivity(null);
        }
    }

    /**
     * Maps a menu id to a list index and a tag. Example: m2 gives index 1 and the music tag. The
     * first time, nothing carries that tag, so list entry 1 is added to the container under it.
     * Later calls find it by tag and show it. An id outside the switch keeps index 0 and an empty
     * tag.
     */
    public void switchTab(int menuId, Bundle args) {
        String tag = "";
        int index = 0;
        switch (menuId) {
            case R.id.ly:
                index = 0;
                tag = "tag_downloading_page";
                break;
            case R.id.lz:
                index = 0;
                tag = "tag_finished_page";
                break;
            case R.id.m1:
                index = 0;
                tag = "tag_local_video_page";
                break;
            case R.id.m2:
                index = 1;
                tag = "tag_local_music_page";
                break;
            case R.id.m5:
                index = 2;
                tag = "tag_settings_page";
                break;
        }

        currentPage = null;
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if(currentFragment != null){
            transaction.hide(currentFragment);
        }

        Fragment page = fm.findFragmentByTag(tag);
        // The downloading and finished items always get a new fragment wired to presenter, in
        // place of the one added earlier under the tag. Other pages reuse the fragment found by
        // tag, or else the list entry.
        if((tag == "tag_downloading_page" || tag == "tag_finished_page") && page != null){
            transaction.remove(page);
        }
        if(tag == "tag_downloading_page"){
            page = new DownloadingFragment();
            ((DownloadingFragment)page).setPresenter(presenter);
        } else if(tag == "tag_finished_page"){
            page = new  DownloadFinishFragment();
            ((DownloadFinishFragment)page).setPresenter(presenter);
        } else {

            if(page == null){
                page = tabFragments.get(index);
            }
        }

        // When given, the args are set on the chosen page before it is added or shown.
        if(args != null){
            page.setArguments(args);
        }

        currentFragment = page;


        // A fragment not yet added goes into the container under its tag. One already added is
        // only shown again.
        if(!currentFragment.isAdded()){
            transaction.add(R.id.df, currentFragment, tag);
        } else {
            transaction.show(currentFragment);
        }
        // commit schedules the transaction to run later on the main thread.
        transaction.commit();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        showFragment(item.getItemId());
        setTitle(item.getTitle());
        item.setChecked(true);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.dn);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.dn);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            boolean handled = (currentPage != null && currentPage.handleBack());
            if (!handled) {
                if (!currentFragment.getTag().equals("tag_downloading_page")) {
                    selectDefaultTab();
                } else {
                    exitOnBackPress();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (UTorrentApplication) getApplicationContext();
        boolean needShowWelcome = PreferenceStore.getInstance().getBoolean("welcome_show", true);
        if(needShowWelcome){
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            TorrentActivity.this.startActivity(intent);

            finish();
        } else {
            initialize();
        }
    }

    @Override
    protected void onDestroy() {
        // The registration is dropped before super.onDestroy, and the torrent API is shut down
        // after it.
        releaseCurrentActivity();
        super.onDestroy();
        TorrentAPI.getInstance().UninitTorrentAPI();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs on an existing instance. It returns to the downloading tab, then opens the new
        // intent's path.
        super.onNewIntent(intent);

        selectDefaultTab();
        checkIntentPath(intent);
    }

    @Override
    protected void onPause() {
        releaseCurrentActivity();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // AppInitializer.init runs on every resume. The registration made here is removed again in
        // onPause.
        super.onResume();
        AppInitializer.init();
        app.setCurrentActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Uses the same transition as the fragment launches.
        overridePendingTransition(R.anim.w, R.anim.x);
    }
}
