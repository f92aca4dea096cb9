/*
 * Hosts a single fragment chosen by the integer extra "fragmentWho" in the launching intent.
 * onCreate maps that number through createFragment and passes all of the intent's extras to the
 * fragment as its arguments. It sets the toolbar title from "title_activity" when present and adds
 * the fragment to container df. onBackPressed lets the top fragment swallow a back press when it
 * implements ReadyCheck and reports ready.
 */
package com.lanveto.player.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.lanveto.player.ReadyCheck;
import com.lanveto.player.WifiShareFragment;
import com.lanveto.player.base.BaseActivity;
import com.lanveto.player.detail.DetailFragment;
import com.lanveto.torrent.parse.TorrentParseFragment;
import com.lanveto.torrent.parse.TorrentPathFragment;
import com.lanveto.utorrent.LocalFileScanFragment;
import com.lanveto.utorrent.LocalFolderFragment;
import com.lanveto.utorrent.R;

import java.util.List;

/**
 * 简单的activity，按 "fragmentWho" 参数加载对应的fragment
 */

public class SimpleFragmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation, because on recreation the fragment manager restores the
        // fragment itself, and adding another would duplicate it.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            int fragmentId = intent.getIntExtra("fragmentWho", -1);
            Fragment fragment = createFragment(fragmentId);
            // A missing "fragmentWho" extra defaults to -1, and any number createFragment does not
            // map returns null, so both cases end in this exception.
            if (null == fragment){
                throw new IllegalArgumentException("simple activity params invalid");
            }
            // Extras cannot be null at this point: without extras, getIntExtra returns -1 and the
            // exception above has already been thrown.
            Bundle extras = intent.getExtras();
            String title = extras.getString("title_activity");
            if (!TextUtils.isEmpty(title)){
                setToolBarTitle(title);
            }
            fragment.setArguments(extras);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.df, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The last entry in the manager's list is treated as the top fragment. If it implements
        // ReadyCheck and isReady returns true, the method returns early and the activity stays
        // open.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (fragments != null && !fragments.isEmpty()) {
            Fragment lastFragment = fragments.get(fragments.size() - 1);
            if (lastFragment instanceof ReadyCheck) {
                if (((ReadyCheck) lastFragment).isReady()) {
                    return;
                }
            }
        }

        super.onBackPressed();
    }

    /**
     * Maps 5 through 10 to their fragment classes and returns null for any other number. The
     * method is protected, so a subclass can override the mapping.
     */
    protected Fragment createFragment(int who) {
        Fragment fragment = null;
        switch (who) {
            case 5:
                fragment = new WifiShareFragment();
                break;

            case 6:
                fragment = new LocalFolderFragment();
                break;

            case 7:
                fragment = new TorrentParseFragment();
                break;

            case 8:
                fragment = new TorrentPathFragment();
                break;

            case 9:
                fragment = new DetailFragment();
                break;
            case 10:
                fragment = new LocalFileScanFragment();
                break;

        }
        return fragment;
    }


}
