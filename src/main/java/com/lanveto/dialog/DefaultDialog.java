/*
 * Builds the app's dialogs and its toast using dark holo AlertDialogs over custom layouts. It
 * offers a message dialog, a single-choice list that marks the current item, and a title with up
 * to two text buttons. Each method creates, configures and shows its dialog before returning.
 * Toasts share one Toast reused across calls.
 */
package com.lanveto.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveto.utorrent.R;

public class DefaultDialog extends BaseDialog {
    /**
     * Shared by all calls, so a new message replaces the one on screen instead of stacking toasts.
     */
    private static Toast toast = null;

    @Override
    protected Dialog createDialog(final Activity owner, String message, boolean canCancel, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner, AlertDialog.THEME_HOLO_DARK);
        builder.setCancelable(canCancel);

        // Inflated without a parent because the builder attaches it as the dialog content.
        View layout = LayoutInflater.from(owner).inflate(R.layout.bw, null);
        TextView textView = (TextView) layout.findViewById(R.id.ib);
        builder.setView(layout);
        textView.setText(message);
        AlertDialog ad = builder.create();
        ad.setOnCancelListener(cancelListener);
        ad.show();
        return ad;
    }

    @Override
    public Dialog showListDialog(final Activity owner, String title, String[] items, final int selectedIndex, final android.content.DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner, AlertDialog.THEME_HOLO_DARK);
        builder.setCancelable(true);

        View view = LayoutInflater.from(owner).inflate(R.layout.bx, null);
        builder.setView(view);
        TextView headText = (TextView) view.findViewById(R.id.e0);
        // Only null hides the header; an empty string shows an empty header.
        if (title == null) {
            headText.setVisibility(View.GONE);
        } else {
            headText.setVisibility(View.VISIBLE);
            headText.setText(title);
        }

        ListView listView = (ListView) view.findViewById(R.id.ic);
        // Created before the item listener so that listener can dismiss this exact dialog.
        final AlertDialog ad = builder.create();
        ad.setCanceledOnTouchOutside(true);

        final View.OnClickListener itemListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before reporting, and passes a null dialog, so the callback gets only
                // the tapped index.
                ad.dismiss();
                if (view.getTag() instanceof Integer) {
                    int index = ((Integer) view.getTag()).intValue();
                    listener.onClick(null, index);
                }

            }
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(owner, R.layout.by, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Rows are recycled, so both branches must set drawable and color; skipping the
                // else would leave a reused row looking selected.
                if (position == selectedIndex) {
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.a5, 0);
                    view.setTextColor(view.getContext().getResources().getColor(R.color.aa));
                } else {
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ak, 0);
                    view.setTextColor(view.getContext().getResources().getColor(R.color.a_));
                }

                // The position tag is what itemListener reads back; a view without an Integer tag
                // is dismissed without a callback.
                view.setTag(Integer.valueOf(position));
                view.setOnClickListener(itemListener);
                return view;
            }
        };
        listView.setAdapter(adapter);
        // Scrolls the list so the current choice is visible when it opens.
        listView.setSelection(selectedIndex);
        // Fullscreen flag is applied only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ad.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        ad.show();
        return ad;
    }

    @Override
    public void showButtonDialogFull(Activity activity, String title, String positiveText, String negativeText, final android.content.DialogInterface.OnClickListener positiveListener, final android.content.DialogInterface.OnClickListener negativeListener, android.content.DialogInterface.OnCancelListener cancelListener, DialogInterface.OnDismissListener dismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
        builder.setCancelable(true);

        View view = LayoutInflater.from(activity).inflate(R.layout.bz, null);
        TextView titleView = (TextView) view.findViewById(R.id.ie);
        TextView negativeBtn = (TextView) view.findViewById(R.id.dw);
        TextView positiveBtn = (TextView) view.findViewById(R.id.dy);
        View separator = view.findViewById(R.id.dx);
        builder.setView(view);
        // An empty or null title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        final AlertDialog ad = builder.create();
        // A button with empty text is hidden rather than shown blank.
        if (!TextUtils.isEmpty(positiveText)) {
            positiveBtn.setText(positiveText);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        // Both buttons report which = 0, so callers tell them apart only by which
                        // listener fires; dismissal follows and triggers the dismiss listener.
                        positiveListener.onClick(ad, 0);
                    }
                    ad.dismiss();
                }
            });
        } else {
            positiveBtn.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            negativeBtn.setText(negativeText);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(ad, 0);
                    }
                    ad.dismiss();
                }
            });
        } else {
            // The separator only sits between two buttons, so it goes with the negative one.
            negativeBtn.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }

        // Back press or outside touch fires the cancel listener, and the dismiss that follows also
        // fires the dismiss listener.
        ad.setOnCancelListener(cancelListener);
        ad.setOnDismissListener(dismissListener);
        ad.show();
    }

    @Override
    public void showToast(Context context, String msg) {
        // The first call needs a context to create the toast; with none it silently shows nothing,
        // and later calls ignore the context.
        if (toast == null) {
            if (context == null) {
                return;
            }
            toast = Toast.makeText(context, ":)", Toast.LENGTH_SHORT);
        }
        toast.setText(msg);
        toast.show();
    }
}
