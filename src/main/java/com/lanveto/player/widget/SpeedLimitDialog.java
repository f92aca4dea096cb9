/*
 * A dialog for choosing a speed limit on a 0–100 seek bar that snaps to 13 positions, each mapped
 * to a fixed value. The arguments carry a preference key under "tag_speed_limit", and onCreate
 * reads the stored position for that key, defaulting to 100. onCreateView picks its labels by
 * whether the key is "tag_download_speed_limit" and shows the current value. A click on view dy
 * saves the position and reports the key and value to the listener. The listener must be set
 * through setListener before clicks do anything, and it is released on dismiss.
 */
package com.lanveto.player.widget;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanveto.torrent.widget.CustomSeekBar;
import com.lanveto.util.PreferenceStore;
import com.lanveto.util.ScreenSize;
import com.lanveto.utorrent.R;
import com.daldevik.helper.ScreenUtils;

public class SpeedLimitDialog extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private View rootView;
    private SpeedLimitListener listener;
    private CustomSeekBar seekBar;
    private String limitTag;
    /**
     * The snapped seek position, 0–100. limitValue below is always derived from it through
     * limitFromProgress.
     */
    private int limitProgress;
    private int limitValue;
    private TextView valueText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            limitTag = bundle.getString("tag_speed_limit");
            // The default of 100 maps to index 12, which shows as "MAX".
            limitProgress = PreferenceStore.getInstance().getInt(limitTag, 100);
        } else {
            dismiss();
        }
    }

    /**
     * Converts a position to an index, then to a value. For example, position 50 gives index
     * round(6.0) = 6, which gives 200. Positions whose index is 11 or 12, such as 100, fall to the
     * default 10000000, which the display shows as "MAX".
     */
    public static int limitFromProgress(int progress) {
        int limit = 1;
        int index = indexFromProgress(progress);
        switch (index){
            case 0:
                limit = 1;
                break;

            case 1:
                limit = 5;
                break;

            case 2:
                limit = 10;
                break;

            case 3:
                limit = 20;
                break;

            case 4:
                limit = 50;
                break;

            case 5:
                limit = 100;
                break;

            case 6:
                limit = 200;
                break;

            case 7:
                limit = 500;
                break;

            case 8:
                limit = 1000;
                break;

            case 9:
                limit = 2000;
                break;

            case 10:
                limit = 5000;
                break;

            default:
                limit = 10000000;
                break;
        }

        return limit;
    }

    private static int indexFromProgress(int progress){
        // Scales 0–100 onto 0–12 with rounding. For example, position 4 gives 0.48, which rounds
        // to 0, and position 5 gives 0.6, which rounds to 1.
        return Math.round(1f * progress / 100 * 12);
    }

    public void setListener(SpeedLimitListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.ap, container, false);
        }

        ((TextView) rootView.findViewById(R.id.el)).
            setText(limitTag.equals("tag_download_speed_limit") ?
                        getString(R.string.i1) : getString(R.string.i3));

        ((TextView) rootView.findViewById(R.id.ep)).
            setText(limitTag.equals("tag_download_speed_limit") ?
                        getString(R.string.hm) : getString(R.string.ho));

        valueText = (TextView)rootView.findViewById(R.id.eq);
        limitValue = limitFromProgress(limitProgress);
        // 10000000 is shown as "MAX" instead of as a number in the i4 format string.
        valueText.setText(getString(R.string.i4, limitValue == 10000000 ? "MAX" : limitValue));

        rootView.findViewById(R.id.dw).setOnClickListener(this);
        rootView.findViewById(R.id.dy).setOnClickListener(this);

        seekBar =(CustomSeekBar)rootView.findViewById(R.id.er);
        // A maximum of 100 matches the 0–100 scale that indexFromProgress expects.
        seekBar.setMax(100);
        seekBar.setProgress(limitProgress);
        seekBar.setOnSeekBarChangeListener(this);

        seekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.cq), PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(ContextCompat.getColor(getContext(), R.color.cq), PorterDuff.Mode.SRC_IN);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks neither save nor dismiss, so the dialog stays open.
        if (null == listener) {
            return;
        }

        if (v.getId() == R.id.dw) {
            listener.onCancel();
        } else if (v.getId() == R.id.dy) {
            // The snapped position is stored, not the value, so the next onCreate restores the
            // same bar position and recomputes the value from it.
            PreferenceStore.getInstance().setInt(limitTag, limitProgress);
            listener.onLimitChosen(limitTag, limitValue);
        }
        // Dismissing here still reaches onDismiss while the listener is set, so onCancel also
        // fires after onLimitChosen, and a second time after the onCancel call above.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Calls onCancel on every dismissal while a listener is set, then drops the listener so
        // later callbacks cannot reach it.
        if (null != listener) {
            listener.onCancel();
        }
        listener = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Snaps the bar to the nearest step. For example, 37 gives index round(4.44) = 4, and 4 *
        // 100 / 12 = 33 with integer division. The setProgress below settles because 33 maps back
        // to index round(3.96) = 4.
        limitProgress = indexFromProgress(progress) * 100 / 12;
        this.seekBar.setProgress(limitProgress);
        limitValue = limitFromProgress(limitProgress);
        valueText.setText(getString(R.string.i4, limitValue == 10000000 ? "MAX" : limitValue));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizes the window the same way as the search dialog: two thirds of the screen height in
        // landscape, or nine tenths of the screen width in portrait, for example 1080 * 9 / 10 =
        // 972 px.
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
}
