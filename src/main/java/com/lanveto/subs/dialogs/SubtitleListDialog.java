/*
 * Lists subtitle search results and hands the chosen one to a SubtitleListener. Call setResults
 * before the view is built, because populateList binds a SubtitleListAdapter created from this
 * dialog at that point. A row tap chooses that row, and the confirm view chooses the first result.
 * Every dismissal reports onVisibilityChanged(true) once and drops the callback.
 */
package com.lanveto.subs.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveto.subs.search.SubtitleItem;
import com.lanveto.utorrent.R;
import com.daldevik.helper.DeviceScreen;

import java.util.List;

public class SubtitleListDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

    private View rootView;
    private ListView resultList;
    List<SubtitleItem> results;

    private SubtitleListener callback;

    private void populateList() {
        SubtitleListAdapter adapter = new SubtitleListAdapter(this);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(this);
    }

    public void setCallback(SubtitleListener callback) {
        this.callback = callback;
    }

    public void setResults(List<SubtitleItem> results) {
        this.results = results;
    }

    @Override
    public void onClick(View view) {
        // Confirm picks the first result. With no callback, or a null or empty list, it does
        // nothing and the dialog stays open.
        if (view.getId() == R.id.dy) {
            if (callback != null && results != null && results.size() > 0) {
                callback.onSubtitleChosen(results.get(0));
                dismiss();
            }
        } else if (view.getId() == R.id.dw) {
            dismiss();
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

        // Built once and reused, so the adapter is bound only on first creation.
        if(rootView == null){

            rootView = inflater.inflate(R.layout.cb, container, false);
            
            resultList = (ListView)rootView.findViewById(R.id.j0);
            ((TextView)rootView.findViewById(R.id.e0)).setText(R.string.ed);
            rootView.findViewById(R.id.dw).setOnClickListener(this);
            rootView.findViewById(R.id.dy).setOnClickListener(this);
            populateList();
        }
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            // Always reports true, whether or not a subtitle was chosen.
            callback.onVisibilityChanged(true);
            callback = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a callback a tap does nothing and the dialog stays open.
        if (callback != null) {
            callback.onSubtitleChosen(results.get(position));
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Two thirds of the screen width and three quarters of its height; for example, 720 by
        // 1440 on a 1080 by 1920 screen.
        getDialog().getWindow().setLayout(DeviceScreen.getScreenWidth()*2/3, DeviceScreen.getScreenHeight() * 3/4);
    }
}
