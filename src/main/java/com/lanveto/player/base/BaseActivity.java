/*
 * Base for the app's activities: onCreate installs a shared base layout with an optional toolbar,
 * and setContentView then puts each subclass's content into that layout's root. While resumed, the
 * activity is recorded as the application's current activity and registered with the download
 * controller. Pause and destroy clear that record, and stop unregisters from the controller.
 * Starting activities and finishing also play custom transition animations.
 */
package com.lanveto.player.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanveto.download.DownloadManager2;
import com.lanveto.utorrent.R;
import com.lanveto.utorrent.UTorrentApplication;

public class BaseActivity extends AppCompatActivity {
    /**
     * Built from the runtime subclass's simple name, so each subclass logs under its own name.
     */
    public final String TAG = getClass().getSimpleName();
    protected UTorrentApplication mUTorrentApplication;
    private Toolbar mToolbar;

    private static final ViewGroup.LayoutParams LAYOUT_PARAMS = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private static final int BASE_VIEW_ID = R.layout.a2;

    private FrameLayout contentLayout;
    private LinearLayout rootLayout;

    /**
     * Clears the application's current-activity slot only while it still points at this activity,
     * so an activity that resumed in between keeps its entry.
     */
    private void clearReferences() {
        if (equals(mUTorrentApplication.getCurrentActivity()))
            mUTorrentApplication.setCurrentActivity(null);
    }

    /**
     * The base layout may lack the toolbar; then mToolbar stays null, getToolbar returns null and
     * no navigation or overflow icon is set.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.l4);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            showBack();
        }
    }

    private void showBack() {
        mToolbar.setNavigationIcon(R.mipmap.k);
        // Routing the navigation click to onBackPressed makes the toolbar arrow act like the
        // system back key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mToolbar.setOverflowIcon(getResources().getDrawable(R.mipmap.as));
    }


    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the exit animation applies to this closing activity.
        overridePendingTransition(R.anim.y, R.anim.z);
    }


    public Toolbar getToolbar() {
        return mToolbar;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application class to be UTorrentApplication; any other class
        // throws ClassCastException here.
        mUTorrentApplication = (UTorrentApplication) getApplicationContext();

        // Calls the superclass directly because the overridden setContentView below expects the
        // base layout to exist already, so subclasses must call super.onCreate before their own
        // setContentView.
        super.setContentView(BASE_VIEW_ID);
        initToolbar();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUTorrentApplication.setCurrentActivity(this);
        // Registration happens on resume but is undone only in onStop, so a paused activity that
        // is still visible stays registered.
        DownloadManager2.getInstance().getDownloadController().registerEnvironmentCall(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DownloadManager2.getInstance().getDownloadController().unregisterEnvironmentCall(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(View.inflate(this, layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // Both views come from the base layout; if it is not installed yet, rootLayout is null and
        // the given view is not added anywhere.
        rootLayout = (LinearLayout) findViewById(R.id.de);
        contentLayout = (FrameLayout) findViewById(R.id.df);
        if (rootLayout != null) {
            // The placeholder frame is taken out and the given view is appended as the root's last
            // child, filling it in both directions.
            rootLayout.removeView(contentLayout);
            rootLayout.addView(view, LAYOUT_PARAMS);
        }

    }


    public void setToolBarTitle(int titleResId) {
        // Requires the toolbar found in onCreate; the same holds for the CharSequence overload.
        mToolbar.setTitle(getString(titleResId));
    }

    public void setToolBarTitle(CharSequence title) {
        mToolbar.setTitle(title);
    }

    protected void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        // Both start paths play the same enter animation pair, the reverse of which finish uses.
        overridePendingTransition(R.anim.w, R.anim.x);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(R.anim.w, R.anim.x);
    }
}
