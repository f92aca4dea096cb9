package com.lanveto.dialog;

public class DialogHolder {
    private static BaseDialog dialogHelper = new DefaultDialog();

    public static BaseDialog getDialogHelper() {
        return dialogHelper;
    }

}
