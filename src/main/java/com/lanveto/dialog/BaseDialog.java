/*
 * Dialog and toast API for the app, with the rendering left to subclasses. The convenience methods
 * only fill defaults and delegate. The button-dialog overloads pass null for each listener they
 * omit until showButtonDialogFull, which does the work. Message dialogs go through createDialog,
 * and resource toasts through showToast.
 */
package com.lanveto.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanveto.util.AppGlobals;

public abstract class BaseDialog {
    /**
     * Message dialogs opened this way have no cancel listener.
     */
    public Dialog showMessageDialog(Activity owner, String message, boolean canCancel) {
        return this.createDialog(owner, message, canCancel, null);
    }

    protected abstract Dialog createDialog(Activity owner, String message, boolean canCancel, DialogInterface.OnCancelListener cancelListener);

    public abstract Dialog showListDialog(Activity owner, String title, String[] items, int selectedIndex, DialogInterface.OnClickListener listener);

    public abstract void showToast(Context context, String msg);

    /**
     * Does nothing when the app context is not yet set, rather than failing on the resource
     * lookup.
     */
    public void showToastFromResource(int resId) {
        if(AppGlobals.getAppContext() != null) {
            showToast(AppGlobals.getAppContext(), AppGlobals.getAppContext().getResources().getString(resId));
        }
    }

    /**
     * Single-button form: no negative text, so the subclass hides that button.
     */
    public void showConfirmDialog(Activity activity, String title, String positiveText, DialogInterface.OnClickListener clickListener) {
        this.showButtonDialog(activity, title, positiveText, null, clickListener, null);
    }

    public void showButtonDialog(Activity activity, String title, String positiveText, String negativeText, DialogInterface.OnClickListener clickListener, DialogInterface.OnClickListener cancelListener) {
        this.showButtonDialogWithCancel(activity, title, positiveText, negativeText, clickListener, cancelListener, null);
    }

    /**
     * The dismiss listener is the only value left null by this overload.
     */
    public void showButtonDialogWithCancel(Activity activity, String title, String positiveText, String negativeText, DialogInterface.OnClickListener clickListener, DialogInterface.OnClickListener cancelClickListener, DialogInterface.OnCancelListener cancelListener) {
        this.showButtonDialogFull(activity, title, positiveText, negativeText, clickListener, cancelClickListener, cancelListener, null);
    }

    public abstract void showButtonDialogFull(Activity activity, String title, String positiveText, String negativeText, DialogInterface.OnClickListener clickListener, DialogInterface.OnClickListener cancelClickListener, DialogInterface.OnCancelListener cancelListener, DialogInterface.OnDismissListener dismissListener);
}
