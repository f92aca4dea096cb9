/*
 * Builds and shows a dark-themed AlertDialog from an inflated layout holding a message and up to
 * two text buttons, with an optional checkbox whose state is kept as a boolean preference.
 * showConfirm forwards to showConfirmWithCheckbox with a null key. Each visible button runs its
 * own listener and then dismisses the dialog, and a button with an empty label is hidden. The
 * cancel and dismiss listeners are attached before show.
 */
package com.lanveto.download.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveto.util.PreferenceStore;
import com.lanveto.utorrent.R;

public class ConfirmDialog {
    /**
     * Same dialog with no checkbox: the null key skips the preference-backed row entirely.
     */
    public static void showConfirm(Context context, String content, String leftText,
                                   String rightText, DialogInterface.OnClickListener leftClickListener,
                                   final DialogInterface.OnClickListener rightClickListener,
                                   DialogInterface.OnCancelListener cancelListener,
                                   DialogInterface.OnDismissListener dismissListener) {
        showConfirmWithCheckbox(context, content, leftText, rightText, leftClickListener,
                rightClickListener, cancelListener, dismissListener, null);
    }


    public static void showConfirmWithCheckbox(Context context, String content, String leftText,
                                               String rightText, DialogInterface.OnClickListener leftClickListener,
                                               final DialogInterface.OnClickListener rightClickListener,
                                               DialogInterface.OnCancelListener cancelListener,
                                               DialogInterface.OnDismissListener dismissListener,
                                               final String checkboxKey) {
        // The custom view is inflated through builder.getContext(), which returns a context
        // carrying the dialog theme, so the view is styled to match the holo dark dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
        // Cancelable means the back key closes the dialog as a cancel, which runs cancelListener
        // rather than either button listener.
        builder.setCancelable(true);
        // A null root means the view is not attached here; setView below hands it to the dialog.
        View customView = LayoutInflater.from(builder.getContext()).inflate(R.layout.c0, null);
        // Only a non-null key makes the checkbox row visible; otherwise it keeps whatever
        // visibility the layout declares.
        if (checkboxKey != null) {
            LinearLayout llCheckbox = customView.findViewById(R.id.
                    llCheckbox);
            llCheckbox.setVisibility(View.VISIBLE);
            final CheckBox checkBox = customView.findViewById(R.id.ig);
            // The default of true means a key that has never been stored shows as checked.
            checkBox.setChecked(PreferenceStore.getInstance().getBoolean(checkboxKey, true));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle is written at once, so the new value is kept even when the
                    // dialog is later cancelled instead of confirmed.
                    PreferenceStore.getInstance().setBoolean(checkboxKey, isChecked);
                    checkBox.setChecked(isChecked);
                }
            });
        }

        final TextView tvContent = customView.findViewById(R.id.ie);
        final TextView tvLeft = customView.findViewById(R.id.dy);
        final TextView tvRight = customView.findViewById(R.id.dw);
        builder.setView(customView);

        // Null or empty content leaves the layout's own text in place.
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }

        // The dialog is created before the click handlers are built so that they can capture it
        // and pass it to the DialogInterface listeners.
        final AlertDialog dialog = builder.create();

        if (!TextUtils.isEmpty(leftText)) {
            tvLeft.setText(leftText);
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leftClickListener != null) {
                        // The which argument is 0 for both buttons, so one listener shared by both
                        // cannot tell them apart by that value.
                        leftClickListener.onClick(dialog, 0);
                    }
                    // The dismiss comes after the listener, so dismissListener always fires after
                    // the button's own listener.
                    dialog.dismiss();
                }
            });
        } else {
            // GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
            tvLeft.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(rightText)) {
            tvRight.setText(rightText);
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightClickListener != null) {
                        rightClickListener.onClick(dialog, 0);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            tvRight.setVisibility(View.GONE);
        }

        // Both listeners may be null. A back-key cancel calls cancelListener and then
        // dismissListener as the dialog closes.
        dialog.setOnCancelListener(cancelListener);
        dialog.setOnDismissListener(dismissListener);

        if (context != null) {
            dialog.show();
        }
    }
}
