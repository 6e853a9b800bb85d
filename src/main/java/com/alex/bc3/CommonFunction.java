/*
 * Offers a one-button copy menu in a dialog and puts the given text on the clipboard when that
 * button is tapped.
 */
package com.alex.bc3;

import android.app.AlertDialog;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

public class CommonFunction {
	public static void onCopy(final Context context, final String content) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		// The dialog is shown first so it builds its own window, and the copy_menu layout then
		// replaces that window's content.
		dlg.show();
		Window win = dlg.getWindow();
		win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		win.setContentView(R.layout.copy_menu);
		Button btn_copy = (Button) win.findViewById(R.id.btn_copy);

		btn_copy.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				ClipboardManager c = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Tapping copy also closes the dialog; tapping outside closes it without copying.
				c.setText(content);
				dlg.dismiss();
				Toast.makeText(context, "内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
