/*
 * A dialog that takes a search term and opens a web search for it with "torrent" appended, through
 * an ACTION_VIEW intent handled by another app. onCreateView wires two clickable views and the
 * keyboard Done action to either dismiss or performSearch. performSearch does one of three things:
 * it turns on Logger debug output for one fixed phrase, launches the search for any other
 * non-empty text, or shows an error on the input layout when the text is empty. A text watcher and
 * onDismiss clear that error again. onStart sizes the window, onResume focuses the input and
 * forces the soft keyboard open, and onDismiss hides the keyboard.
 */
package com.lanveto.player.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveto.util.ScreenSize;
import com.lanveto.utorrent.R;
import com.daldevik.helper.Logger;
import com.daldevik.helper.ScreenUtils;

public class SearchDialog extends DialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Inflated once and reused when onCreateView runs again, while the listeners and view fields
     * are reassigned on every call.
     */
    private View rootView;
    private EditText searchInput;
    TextInputLayout inputLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before any content view exists, because a window feature can only be requested
        // before content is added to the dialog's window.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.ao, container, false);
        }
        rootView.findViewById(R.id.dw).setOnClickListener(this);
        rootView.findViewById(R.id.dy).setOnClickListener(this);
        searchInput = (EditText) rootView.findViewById(R.id.eo);
        inputLayout = (TextInputLayout) rootView.findViewById(R.id.en);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes the empty-input error set by performSearch as soon as the user edits the
                // text, so a stale message does not stay under the field.
                if(inputLayout != null && inputLayout.isErrorEnabled())
                {
                    inputLayout.setError(null);
                    inputLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Landscape uses two thirds of the screen height as the width, for example 1080 * 2 / 3 =
        // 720 px. Portrait uses nine tenths of the screen width, for example 1080 * 9 / 10 = 972
        // px. The multiplication happens before the integer division.
        if (ScreenUtils.isLandscape(getActivity())) {
            getDialog().getWindow().setLayout(
                ScreenSize.getScreenHeight() * 2 / 3,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
        } else {
            getDialog().getWindow().setLayout(
                ScreenSize.getScreenWidth() * 9 / 10,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dw) {
            dismiss();
        } else if (v.getId() == R.id.dy) {
            performSearch();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isOk = false;
        // Only the Done action starts a search. Returning false for any other action leaves it to
        // the default handling.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            performSearch();
            isOk = true;
        }
        return isOk;
    }

    private void performSearch() {
        // Leading and trailing spaces are trimmed here. The phrase check below also drops inner
        // spaces, so "1 + 1 = 3" matches as well.
        String search = searchInput.getText().toString().trim();

        /** 彩蛋 */
        if ("1+1=3".equals(search.replaceAll(" ", ""))) {
            Logger.setDebugEnabled(true);
            dismiss();
            Toast.makeText(getContext(), "debug 已打开", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(search)) {
            // Uri.encode percent-encodes the term, then "+torrent" is appended unencoded, and a
            // '+' in a query string reads as a space. For example "big buck" becomes
            // "big%20buck+torrent".
            search = Uri.encode(search) + "+torrent";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.google.com.hk/search?q=" + search + "&gws_rd=cr,ssl"));
            startActivity(intent);
            dismiss();
        } else {
            // Text that is empty after trimming, including text made only of spaces, leaves the
            // dialog open and shows string hn as the error.
            inputLayout.setErrorEnabled(true);
            inputLayout.setError(getString(R.string.hn));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Focus is cleared first, then the keyboard is hidden using the focused view's window
        // token. Each step is null-checked because the dialog or its focused view may already be
        // gone.
        if (null != searchInput) {
            searchInput.clearFocus();
        }
        if (getDialog() != null && getDialog().getCurrentFocus() != null &&
            getDialog().getCurrentFocus().getWindowToken() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), 0);
        }

        // Because rootView is reused, any error left here would show again the next time the
        // dialog opens.
        if(inputLayout != null && inputLayout.isErrorEnabled())
        {
            inputLayout.setError(null);
            inputLayout.setErrorEnabled(false);
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // ALWAYS_VISIBLE makes the soft keyboard appear whenever this window gains focus, paired
        // with the focus request just before it.
        searchInput.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
