/*
 * Keeps FeedbackActivity's submitButton in step with the edited text: only afterTextChanged does
 * any work, trimming the whole text and enabling the button when anything remains, so "   "
 * disables it and " a " enables it.
 */
package com.lanveto.utorrent;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Enables the submit button only while the feedback content holds more than blanks.
 */
class FeedbackTextWatcher implements TextWatcher {
    final FeedbackActivity activity;

    FeedbackTextWatcher(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.submitButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
    }
}
