package com.lanveto.download2;

import android.content.DialogInterface;

public interface ConfirmListener {
    public void onDismissed(DialogInterface dialog);

    public void onCancelled(boolean checked);

    public void onNegativeClick();

    public void onPositiveClick(boolean checked);
}
