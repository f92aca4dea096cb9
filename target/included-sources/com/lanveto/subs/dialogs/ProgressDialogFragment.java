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
import android.widget.TextView;

import com.lanveto.utorrent.R;
import com.daldevik.helper.DeviceScreen;

/**
 * Shows a fixed message while subtitle work runs. Only a cancel is reported, through onClose.
 */
public class ProgressDialogFragment extends DialogFragment{
	private View rootView;
	private SubtitleListener cancelListener;
	
	public void setCancelListener(SubtitleListener callback) {
		this.cancelListener = callback;
	}
	
	/**
	 * Runs only when the user cancels, not on a plain dismiss. Dialog cancels before dismissing,
	 * so the listener is still set here.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if(cancelListener != null) {
		    cancelListener.onClose();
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
		
		if(rootView == null){
			rootView = inflater.inflate(R.layout.c_, container, false);
			((TextView)rootView.findViewById(R.id.j2)).setText(R.string.eb);
		}
		
		return rootView;
	}

	/**
	 * Cleared after any close, so onClose can fire at most once.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
	    super.onDismiss(dialog);
	    cancelListener = null;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Width is two thirds of the screen, for example 720 on a 1080-wide screen. Height wraps
		// the content.
		getDialog().getWindow().setLayout(DeviceScreen.getScreenWidth()*2/3, WindowManager.LayoutParams.WRAP_CONTENT);
	}
}
