/*
 * The content view is set in the constructor, so setMessage can find its label before or after the
 * dialog is shown; createDialog only wraps the constructor.
 */
package com.alex.bc3;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * The modal "loading" dialog with a message.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.customprogressdialog);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
	}
}
