/*
 * Shows a popup built from the layout_popup_common layout with the given message in its message
 * view. Tapping the OK view calls cancel, so any cancel listener fires. showCommonDialog only
 * calls show.
 */
package com.quatalio.deenwise.qibladirection.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quatalio.deenwise.qibladirection.R;

/**
 * Dialog showing a message with one button that closes it.
 */
public class DialogCommon extends Dialog implements View.OnClickListener {

	private TextView textViewOk;

	public DialogCommon(Context context, String message){
		super(context, R.style.dialog_style_simple);
		setContentView(R.layout.layout_popup_common);

		((TextView) findViewById(R.id.textview_popup_message)).setText(message);
		textViewOk = (TextView) findViewById(R.id.textview_popup_ok);
		textViewOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if(view == textViewOk){
			cancel();
		}
	}

	public void showCommonDialog(){
		show();
	}

}
