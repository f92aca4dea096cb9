/*
 * Collects a feedback message and an optional contact, checks them, and posts them as a form
 * request, showing the outcome in a status line. onClick validates the input and saves the contact
 * to preferences, then submitFeedback sends the request unless one is already running, using the
 * state field as a guard. Requests carry a class-wide tag, so onDestroy can cancel them while it
 * removes the text watcher. The last saved contact is put back into the contact field on the next
 * onCreate.
 */
package com.lanveto.utorrent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanveto.network.RequestManager;
import com.lanveto.player.base.BaseActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanveto.network.FormJsonRequest;
import com.lanveto.util.PreferenceStore;
import com.daldevik.helper.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private static final String requestTag = FeedbackActivity.class.getName();

    TextView submitButton;

    EditText contentInput;
    private EditText contactInput;

    TextView statusView;
    private TextView clearButton;

    private FeedbackTextWatcher textWatcher;

    /**
     * Init allows a submit and Processing blocks further submits. Only the error listener resets
     * it to Init, so after any response later submits land on the busy status.
     */
    TaskState state = TaskState.Init;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dk) {
            String content = contentInput.getText().toString();
            String contact = contactInput.getText().toString();
            // Both fields are trimmed, so a message of only spaces counts as empty.
            content = content.trim();
            contact = contact.trim();
            if (!TextUtils.isEmpty(content)) {
                if (isValidContact(contact)) {
                    // The contact is saved before the request is sent, whatever the request's
                    // outcome.
                    PreferenceStore.getInstance().setString("feedback_contact", contact);
                    submitFeedback(content, contact);
                } else {
                    statusView.setText(R.string.he);
                }
            } else {
                statusView.setText(R.string.c6);
            }
        } else if (v.getId() == R.id.di) {
            clearForm();
        }
    }

    private boolean isValidContact(String contact) {
        // An empty contact is accepted. A non-empty one needs a local part of letters, digits, _,
        // - or ., then @, then either a bracketed three-number prefix or one or more dot-ended
        // labels, and must end in 2 to 4 letters or 1 to 3 digits with an optional ]; a value with
        // no dot after the @ fails.
        if (!TextUtils.isEmpty(contact)) {
            Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
            Matcher matcher = pattern.matcher(contact);
            return matcher.matches();
        }
        return true;
    }

    private void clearForm() {
    }

    private void submitFeedback(final String content, String contact) {
        if (state != TaskState.Init) {
            statusView.setText(R.string.c7);
        } else {
            state = TaskState.Processing;
            Map<String, String> params = new HashMap<>();
            params.put("contact", contact);
            params.put("contents", content);
            FormJsonRequest request = new FormJsonRequest("http://api.torrentapp.example/v1/torrent/feedback.json", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {
                    Logger.info("FeedbackActivity", "onResponse = " + result);
                    try {
                        // A reply without data throws inside the try and, like any ret other than
                        // 1, falls through to the failure status; only ret 1 clears the message.
                        JSONObject data = result.optJSONObject("data");
                        if (data.optInt("ret") == 1) {
                            contentInput.setText("");
                            statusView.setText(R.string.c9);
                            return;
                        }
                    } catch (Exception e) {
                    }
                    statusView.setText(R.string.c8);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.error("FeedbackActivity", "onResponse = " + (error != null ? error.getMessage() : " error"));
                    state = TaskState.Init;
                    statusView.setText(R.string.c8);
                }
            });
            // The tag lets onDestroy cancel this request through cancelAll.
            request.setTag(requestTag);
            RequestManager.getInstance().getParamQueue().add(request);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);
        setToolBarTitle(R.string.ha);
        submitButton = (TextView) findViewById(R.id.dk);
        contentInput = (EditText) findViewById(R.id.dg);
        contactInput = (EditText) findViewById(R.id.dh);
        statusView = (TextView) findViewById(R.id.dj);
        clearButton = (TextView) this.findViewById(R.id.di);
        // The clear button starts hidden and the submit button disabled; the text watcher is then
        // attached to the message field.
        clearButton.setVisibility(View.GONE);

        String contact = PreferenceStore.getInstance().getString("feedback_contact", null);
        if (TextUtils.isEmpty(contact)) {
            contact = "";
        }
        contactInput.setText(contact);

        submitButton.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        submitButton.setEnabled(false);
        textWatcher = new FeedbackTextWatcher(this);
        contentInput.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contentInput != null) {
            contentInput.removeTextChangedListener(textWatcher);
        }
        RequestManager.getInstance().getParamQueue().cancelAll(requestTag);
    }
}
