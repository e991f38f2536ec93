/*
 * Shows a styled dialog with two text buttons: one dismisses it, the other dismisses it and opens
 * the system location source settings screen. The constructor wires both buttons to the single
 * onClick, which tells them apart by reference.
 */
package com.quatalio.deenwise.qibladirection.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.quatalio.deenwise.qibladirection.R;

public class DialogGpsSetting extends Dialog implements View.OnClickListener {
	
	private TextView textViewCancel, textViewSetting;
	
	public DialogGpsSetting(Context context){
		super(context, R.style.dialog_style_simple);
		setContentView(R.layout.layout_popup_gps_setting);
		
		textViewCancel = (TextView) findViewById(R.id.textview_popup_cancel);
		textViewCancel.setOnClickListener(this);
		textViewSetting = (TextView) findViewById(R.id.textview_popup_setting);
		textViewSetting.setOnClickListener(this);
	}
	
	

	@Override
	public void onClick(View view) {
		if(view == textViewCancel){
			cancel();
		}else if(view == textViewSetting){
			// The dialog is cancelled before the settings screen is launched. If the launch
			// throws, the error is ignored and the dialog stays closed.
			try{
				cancel();
				Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				getContext().startActivity(myIntent);
			}catch (Exception e) {}
		}
	}
	
	public void showCommonDialog(){
		show();
	}

}
