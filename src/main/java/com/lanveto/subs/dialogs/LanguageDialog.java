/*
 * Lets the user pick a subtitle language and a search mode before a subtitle search. onCreateView
 * builds the view and starts loadLanguages, which queries LanguageTable on a worker thread, stores
 * the result in languages, then calls populateList on the UI thread to choose the initial language
 * and attach LanguageAdapter. Tapping the language line shows the list, and a row tap stores the
 * code in preferences and hides the list again. Confirming passes selectedLanguageCode and the
 * custom text to the callback, records the language's use time in the background, and marks the
 * dialog as changed for the dismissal report.
 */
package com.lanveto.subs.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanveto.databases.LanguageTable;
import com.lanveto.player.model.LanguageModel;
import com.lanveto.util.AppGlobals;
import com.lanveto.util.PreferenceStore;
import com.lanveto.util.ThreadManager;
import com.lanveto.utorrent.R;
import com.daldevik.helper.DeviceScreen;

import java.util.List;
import java.util.Locale;

/**
 * Picks a subtitle language and either the global search or a custom text. The result goes to
 * onSearch, and onVisibilityChanged is reported on close.
 */
public class LanguageDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
    private View rootView;
    private TextView titleView;
    private EditText customEditText;
    private TextView selectedLanguageView;
    private ListView languageList; 
    ScrollView scrollView;
    /**
     * Code compared against getIdSubLanguage. It keeps this default until populateList or a row
     * tap sets another.
     */
    String selectedLanguageCode = "eng";//default language
    private SubtitleListener callback;

    List<LanguageModel> languages;
    private TextView allToggle;
    private TextView customToggle;
    /**
     * Set by confirmSelection. onDismiss reports its inverse, so closing without confirming
     * reports true.
     */
    private boolean changed = false;
    private String presetText;
    /**
     * Database id of the last tapped row; it stays 0 if no row was tapped before confirming.
     */
    private int selectedId;

    /**
     * Looks up the display name for selectedLanguageCode and falls back to English when the list
     * is not loaded yet or has no match.
     */
    private void showSelectedLanguage() {
        String selectedLanguage = "English";
        if (languages != null) {
            for (LanguageModel language : languages) {
                if (TextUtils.equals(language.getIdSubLanguage(), selectedLanguageCode)) {
                    selectedLanguage = language.getLanguageName();
                    break;
                }
            }
        }

        showLanguageName(selectedLanguage);
    }

    /**
     * Runs the use-time update on ThreadManager's executor so the database work stays off the UI
     * thread.
     */
    private void recordUse(final int languageId) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LanguageTable languageTable = new LanguageTable(AppGlobals.getAppContext());
                languageTable.updateItemUseTime(languageId);
            }
        });
    }

    /**
     * Only the appended site name is coloured. With a 10-character prefix the span covers 10 to 27.
     */
    private void setHintText(TextView textView) {
        String prefix = getResources().getString(R.string.fc);
        String siteName = "opensubtitles.org";

        int start = prefix.length();
        int end = start + siteName.length();

        SpannableString text = new SpannableString(prefix + siteName);
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.m)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
    }

    private void toggleCustomMode(boolean isGlobal) {
        allToggle.setSelected(isGlobal);
        customToggle.setSelected(!isGlobal);

        customEditText.setVisibility(isGlobal ? View.GONE : View.VISIBLE);
        if (!isGlobal) {
            // Posted so the scroll runs after the edit text's visibility change has been laid out;
            // scrolling at once could stop short of the edit text.
            scrollView.post(new Runnable(){
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * The custom text is empty in global mode. Without a callback nothing is sent and the dialog
     * stays open, but changed is still set and the use time is still recorded.
     */
    private void confirmSelection() {
        changed = true;
        String customText = (allToggle.isSelected()) ? "" : customEditText.getText().toString();
        if (callback != null) {
            callback.onSearch(selectedLanguageCode, customText);
            dismiss();
        }

        recordUse(selectedId);
    }

    private void showLanguageName(String languageName) {
        String prefix = getResources().getString(R.string.cj);
         
        String text = "" + prefix + ": " + languageName;
        // Adding 2 skips the ": " separator so only the name is coloured; with an 8-character
        // prefix the span runs from 10 to the end.
        int start = prefix.length() + 2;
        
        SpannableString str = new SpannableString(text);
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.m)), start, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        selectedLanguageView.setText(str);
    }

    private void showLanguageList(boolean isVisible) {
        languageList.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // The title switches along with the list so it names whichever panel is showing.
        titleView.setText(isVisible ? R.string.cj : R.string.fd);
    }

    /**
     * languages is assigned on the worker thread before the activity check, so it is set even when
     * the dialog has already gone.
     */
    private void loadLanguages() {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LanguageTable languageTable = new LanguageTable(AppGlobals.getAppContext());
                languages = languageTable.queryAll();
                // The dialog may have been closed meanwhile.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        populateList();
                    }
                });
            }
        });
    }

    /**
     * With no saved language, the device locale is matched by ISO3 code or by its two-letter code,
     * and the first match is recorded once. With a saved code, localeLanguage stays null and only the saved
     * code is compared.
     */
    final void populateList() {
        boolean needRecord = true;
        String localeLanguage = null;
        
        String lastLanguage = PreferenceStore.getInstance().getString("lastSelectLanguage", null);
        if (TextUtils.isEmpty(lastLanguage)) {
            localeLanguage = Locale.getDefault().getLanguage();
            lastLanguage = Locale.getDefault().getISO3Language();
        } else {
            needRecord = false;
        }

        // The first match ends the loop. With no match, the default code and the label set earlier
        // stay in place.
        if (languages != null) {
            for (LanguageModel language : languages) {
                if (TextUtils.equals(language.getIdSubLanguage(), lastLanguage) ||
                        TextUtils.equals(language.getiSO639(), localeLanguage)) {
                    selectedLanguageCode = language.getIdSubLanguage();
                    showLanguageName(language.getLanguageName());
                    if (needRecord) {
                        recordUse(language.get_id());
                    }
                    break;
                }
            }
        }

        // A new adapter on each load picks up the languages list that was just assigned.
        LanguageAdapter adapter = new LanguageAdapter(this);
        languageList.setAdapter(adapter);
        languageList.setOnItemClickListener(this);
    }

    public void setCallback(SubtitleListener callback) {
        this.callback = callback;
    }

    public void setPresetText(String text) {
        presetText = text;
    }

    /**
     * While the list is open, the confirm view dy and the close view dw act as a back step that
     * hides the list. ix and iy switch between global and custom mode, and iw opens the list.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dy) {
            if (languageList.getVisibility() == View.VISIBLE) {
                showLanguageList(false);
            } else {
                confirmSelection();
            }
        } else if (view.getId() == R.id.dw) {
            if (languageList.getVisibility() == View.VISIBLE) {
                showLanguageList(false);
            } else {
                dismiss();
            }
        } else if (view.getId() == R.id.ix) {
            toggleCustomMode(true);
        } else if (view.getId() == R.id.iy) {
            toggleCustomMode(false);
        } else if (view.getId() == R.id.iw) {
            showLanguageList(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
        this.getDialog().getWindow().setBackgroundDrawable(color);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            this.getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Starts the load before the cached-view check, so it runs on every view creation. Its
        // UI-thread callback cannot run until this method returns, and by then languageList is
        // set.
        loadLanguages();

        // Built once and reused. The initial state is global mode, the current language name
        // shown, and the list hidden.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.c9, container, false);
            
            setHintText((TextView) rootView.findViewById(R.id.iv));
            
            scrollView = (ScrollView) rootView.findViewById(R.id.iu);
            
            languageList = (ListView)rootView.findViewById(R.id.j0);
            titleView = (TextView)rootView.findViewById(R.id.e0);
            allToggle = (TextView)rootView.findViewById(R.id.ix);
            customToggle = (TextView)rootView.findViewById(R.id.iy);
            selectedLanguageView = (TextView)rootView.findViewById(R.id.iw);
            customEditText = (EditText) rootView.findViewById(R.id.iz);
            // The preset text is applied only when the view is first built.
            if (!TextUtils.isEmpty(presetText)) {
                customEditText.setText(presetText);
            }
            
            rootView.findViewById(R.id.dw).setOnClickListener(this);
            rootView.findViewById(R.id.dy).setOnClickListener(this);
            allToggle.setOnClickListener(this);
            customToggle.setOnClickListener(this);
            selectedLanguageView.setOnClickListener(this);

            toggleCustomMode(true);
            showSelectedLanguage();
            showLanguageList(false);
        }
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            // Reports true when the dialog closes without confirming; clearing callback limits
            // this to one report.
            callback.onVisibilityChanged(!changed);
            callback = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedLanguageCode = languages.get(position).getIdSubLanguage();
        selectedId = languages.get(position).get_id();
        // Saving the code lets the next populateList start from this choice instead of the device
        // locale.
        PreferenceStore.getInstance().setString("lastSelectLanguage", selectedLanguageCode);
        showSelectedLanguage();
        showLanguageList(false);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // For example, on a 1080 by 1920 screen the window is 720 by 1440.
        getDialog().getWindow().setLayout(DeviceScreen.getScreenWidth()*2/3, DeviceScreen.getScreenHeight() * 3/4);
    }
}
