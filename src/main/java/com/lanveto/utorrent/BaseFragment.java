/*
 * Gives tab pages a shared base: an edit bar with cancel and delete buttons, a count badge, a sort
 * dialog whose choice is stored in preferences, back-press handling, and activity launches with
 * one fixed transition. Subclasses hook in through onCancelEdit and onDeleteSelected, which the
 * bar's buttons and handleBack call. updateCounts passes download counts to the presenter, which
 * may be absent.
 */
package com.lanveto.utorrent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveto.dialog.DialogHolder;
import com.lanveto.util.PreferenceStore;

public class BaseFragment extends Fragment implements android.view.View.OnClickListener {

   /**
    * Set through setPresenter. While it is null, updateCounts drops the counts.
    */
   protected TorrentTabListener presenter;
   private View editBar;
   private TextView cancelButton, selectedLabel, badgeText;
   private LinearLayout deleteButton;
   /**
    * Only read here, in handleBack. Subclasses keep it in step with their selection.
    */
   protected int selectedCount = 0;
   protected boolean inEditMode = false;

   /**
    * A count of 3 shows "3". A count of 0, or any negative count, hides the badge.
    */
   public void setBadgeCount(int count) {
      badgeText.setText(String.valueOf(count));
      badgeText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
   }

   /**
    * The downloading count goes to the top badge and the downloaded count to the bottom one.
    */
   public void updateCounts(int downloading, int downloaded) {

      if (presenter != null) {
         presenter.setTopBadge(downloading);
         presenter.setBottomBadge(downloaded);
      }
   }

   /**
    * Must run before setBadgeCount, showEditBar or hideEditBar, which use these views. The edit
    * bar starts hidden.
    */
   public void initViews(View rootView) {
      editBar = rootView.findViewById(R.id.g9);
      cancelButton = (TextView)rootView.findViewById(R.id.fc);
      selectedLabel = (TextView)rootView.findViewById(R.id.fe);
      badgeText = (TextView)rootView.findViewById(R.id.ff);
      deleteButton = (LinearLayout)rootView.findViewById(R.id.fd);

      editBar.setVisibility(View.GONE);

      // Both buttons report to this fragment's onClick, which tells them apart by view id.
      cancelButton.setOnClickListener(this);
      deleteButton.setOnClickListener(this);
   }

   public void showSortDialog(View view, final Context context, final String prefKey, final DialogInterface.OnClickListener listener, String[] items) {
      // With nothing stored under prefKey, index 0 is checked, so the first item shows as the
      // current choice.
      final int checkedIndex = PreferenceStore.getInstance().getInt(prefKey, 0);

      DialogHolder.getDialogHelper().showListDialog(
         this.getActivity(),
         context.getResources().getString(R.string.hv),
         items,
         checkedIndex,
         new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // only a changed choice is stored and passed on
               if (checkedIndex != which) {
                  PreferenceStore.getInstance().setInt(prefKey, which);
                  listener.onClick(dialog, which);
               }
            }
         });
   }

   public void setPresenter(TorrentTabListener presenter) {
      this.presenter = presenter;
   }

   /**
    * Hook run by the delete button. It does nothing here.
    */
   protected void onDeleteSelected() {

   }

   /**
    * inEditMode follows the edit bar: true while it shows, false after hideEditBar.
    */
   protected void showEditBar() {
      this.inEditMode = true;
      editBar.setVisibility(View.VISIBLE);

   }

   protected void hideEditBar() {
      this.inEditMode = false;
      editBar.setVisibility(View.GONE);
   }

   /**
    * Back is consumed while selectedCount is non-zero, and onCancelEdit runs. With nothing
    * selected it returns false, so the activity handles back.
    */
   protected boolean handleBack() {
      if (this.selectedCount != 0) {
         onCancelEdit();
         return true;
      }
      return false;
   }

   /**
    * Hook run by the cancel button and by handleBack when a selection exists. It does nothing
    * here.
    */
   protected void onCancelEdit() {
   }

   @Override
   public void onClick(View v) {
      // The cancel id leads to onCancelEdit and the delete id to onDeleteSelected. Any other id is
      // ignored.
      int vid = v.getId();
      if (vid == R.id.fc) {
         onCancelEdit();
      } else if (vid == R.id.fd) {
         onDeleteSelected();
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public void startActivity(Intent intent) {
      // The fragment must be attached, since getActivity() supplies the activity that receives the
      // transition. The other three launch overrides work the same way.
      super.startActivity(intent);
      getActivity().overridePendingTransition(R.anim.w, R.anim.x);
   }

   @Override
   public void startActivity(Intent intent, Bundle options) {
      super.startActivity(intent, options);
      getActivity().overridePendingTransition(R.anim.w, R.anim.x);
   }

   /** Call this to launch a new activity from a fragment. */
   @Override
   public void startActivityForResult(Intent intent, int requestCode) {
      super.startActivityForResult(intent, requestCode);
      getActivity().overridePendingTransition(R.anim.w, R.anim.x);
   }

   /** Call this to launch a new activity from a fragment. */
   @Override
   public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
      super.startActivityForResult(intent, requestCode, options);
      getActivity().overridePendingTransition(R.anim.w, R.anim.x);
   }
}
