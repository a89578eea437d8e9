/*
 * Shows a full-screen, untitled dialog built from a layout, with a formatted time written into one
 * of its text views. A caller sets the time with setTime before the dialog is created.
 * onCreateDialog then builds the window and fills in the text, and onDetach resets a private field
 * of the platform Fragment class by reflection.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.views.GumFontTextView;

import java.lang.reflect.Field;

public class StopTooHardFragment extends DialogFragment{

	private Dialog mDialog;
	
	private String timeString;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mDialog = new Dialog(getActivity());
		// requestFeature must come before setContentView; requesting a window feature after
		// content is added throws an AndroidRuntimeException.
		mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mDialog.setContentView(R.layout.include_brushing_restriction); // このレイアウトを表示する。
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // ダイアログの背景を透かす。
		mDialog.setCancelable(true);
		mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT); 
		
		Button btnClose = (Button)mDialog.findViewById(R.id.toohard_dialog_ok);
		btnClose.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View view) {	
				// The OK button passes the stored dialog to the fragment's own onDismiss callback.
				onDismiss(mDialog);
			}
		});
		
		GumFontTextView timeTextView = (GumFontTextView)mDialog.findViewById(R.id.toohard_dialog_time);
		// If setTime was not called before the dialog was created, timeString is still null at
		// this point.
		timeTextView.setText(timeString);
		
		return mDialog;
	}
	@Override
	public void onDetach() {
		super.onDetach();
		
		try {
		    // Clears the platform Fragment's private child fragment manager field after detach. If
		    // the running platform has no field of that name, the checked exception is rethrown
		    // unchecked and the detach fails.
		    Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
		    childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
		    throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
		    throw new RuntimeException(e);
		}
	}
	
	public void setTime(int hour, int minute){
		// Each part is zero-padded to two digits, so setTime(7, 5) gives "07:05" and setTime(12,
		// 30) gives "12:30"; a value above 99 prints in full, so 100 gives "100".
		timeString = String.format("%1$02d", hour);
		timeString += ":" + String.format("%1$02d", minute);
	}
}
