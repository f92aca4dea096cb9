/*
 * A modal confirm dialog with a message, a checkbox and two buttons that reports the user's choice
 * to a ConfirmListener. Its views exist only after onCreate runs, so setMessage shows the dialog
 * first, and it stores the text in message if the views are not built yet; onCreate then applies
 * that text. Button clicks, cancel and dismiss all go to the listener. Every button click ends in
 * dismiss, so onDismissed also follows each click.
 */
package com.lanveto.download2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanveto.utorrent.R;

public class ConfirmDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener {

    private TextView messageView;

    private CheckBox checkBox;

    private TextView confirmButton;

    private TextView cancelButton;

    private ConfirmListener listener;

    private String message;

    public ConfirmDialog(Activity activity) {
        super(activity);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * On first display, show() runs onCreate, which sets messageView; the null branch keeps the
     * text so that the end of onCreate can apply it.
     */
    public void setMessage(String text) {
        show();
        if (messageView == null)
            message = text;
        else
            messageView.setText(text);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The checkbox state is passed along so that a cancel from a back press or an outside
        // touch still reports it; checkBox is set only in onCreate.
        if (listener != null)
            listener.onCancelled(checkBox.isChecked());
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.dy) {
            if (listener != null)
                listener.onNegativeClick();
        } else if (v.getId() == R.id.dw) {
            if (listener != null)
                listener.onPositiveClick(checkBox.isChecked());
        }

        // Dismissing after either button also fires onDismiss, so listeners see onNegativeClick or
        // onPositiveClick followed by onDismissed.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must run before the setContentView call below, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setWindowAnimations(R.style.iz);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.c2, null);
        messageView = contentView.findViewById(R.id.ie);

        checkBox = contentView.findViewById(R.id.ip);
        confirmButton = contentView.findViewById(R.id.dw);
        cancelButton = contentView.findViewById(R.id.dy);
        checkBox.setText(R.string.ar);
        setContentView(contentView);

        Window window = getWindow();
        LayoutParams params = window.getAttributes();

        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The width follows the content, while the height is fixed from a dimension resource.
        params.height = (int) getContext().getResources().getDimension(R.dimen.by);
        getWindow().setLayout(params.width, params.height);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setOnCancelListener(this);
        setOnDismissListener(this);

        // Applies text that setMessage stored before the views existed; a null or empty message
        // leaves the layout's own text.
        if (!TextUtils.isEmpty(message))
            messageView.setText(message);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null)
            listener.onDismissed(dialog);
    }
}
