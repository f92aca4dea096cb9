/*
 * First-run introduction: a pager of three pages with a page indicator. The start button on the
 * last page clears the welcome flag and opens the main activity, then finishes this one.
 * TorrentActivity therefore builds its screen instead of coming back here.
 */
package com.lanveto.utorrent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.util.PreferenceStore;
import com.lanveto.utorrent.view.CirclePageIndicator;
import com.lanveto.utorrent.view.ViewListPagerAdapter;

import java.util.ArrayList;

public class WelcomeActivity extends FragmentActivity implements View.OnClickListener {

   private ViewPager viewPager;
   private CirclePageIndicator pageIndicator;

   private void initViews() {
      viewPager = (ViewPager)findViewById(R.id.lt);
      pageIndicator = (CirclePageIndicator)findViewById(R.id.ls);

      // The pages are built and handed to the adapter first. The adapter and the indicator are
      // then attached to the pager.
      ViewListPagerAdapter adapter = new ViewListPagerAdapter();

      adapter.setPageViews(buildPages());

      viewPager.setAdapter(adapter);
      pageIndicator.setViewPager(viewPager);
   }

   private ArrayList<View> buildPages() {
      ArrayList<View> pages = new ArrayList<View>();

      // Each of the three pages inflates the same layout and fills its image, title and two text
      // lines. Only the third page makes its start button visible and listens to it.
      for (int i = 0; i < 3; i++) {
         View page = LayoutInflater.from(this).inflate(R.layout.d9, null, false);
         ImageView img = (ImageView)page.findViewById(R.id.lr);
         TextView title = (TextView)page.findViewById(R.id.ln);
         TextView firstLine = (TextView)page.findViewById(R.id.lo);
         TextView secondLine = (TextView)page.findViewById(R.id.lp);
         if (i == 0) {
            img.setImageResource(R.mipmap.b0);
            title.setText(getString(R.string.iy));
            firstLine.setText(getString(R.string.iw));
            secondLine.setText(getString(R.string.ix));
         } else if (i == 1) {
            img.setImageResource(R.mipmap.b1);
            title.setText(getString(R.string.j1));
            firstLine.setText(getString(R.string.iz));
            secondLine.setText(getString(R.string.j0));
         } else if (i == 2) {
            img.setImageResource(R.mipmap.b2);
            title.setText(getString(R.string.j4));
            firstLine.setText(getString(R.string.j2));
            secondLine.setText(getString(R.string.j3));
            Button startBtn = (Button)page.findViewById(R.id.lq);
            startBtn.setVisibility(View.VISIBLE);
            startBtn.setOnClickListener(this);
         }
         pages.add(page);
      }

      return pages;
   }

   @Override
   public void onClick(View v) {

      // Only the start button registers this listener. The flag is cleared before the launch, so
      // TorrentActivity's onCreate takes the initialize path.
      PreferenceStore.getInstance().setBoolean("welcome_show", false);

      startTorrentActivity();
   }

   private void startTorrentActivity() {
      Intent intent = new Intent(this, TorrentActivity.class);
      // No animation is used for the switch, and finish takes the welcome screen off the back
      // stack.
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      startActivity(intent);
      finish();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.d_);
      initViews();
   }

   @Override
   protected void onResume() {
      super.onResume();

   }
}
