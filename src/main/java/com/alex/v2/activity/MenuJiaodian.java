/*
 * Shows a small dialog menu in the top-right corner with four buttons, each of which closes the
 * menu and opens a different screen. show must run before any click, because it creates the dialog
 * that onClick dismisses. The context must be an Activity, since the code casts it to read display
 * metrics and to start screens for a result.
 */
package com.alex.v2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.alex.bc3.ActiveClassActivity;
import com.alex.bc3.DaRenActivity;
import com.alex.bc3.NewAddPeopleActivityPaging;
import com.alex.bc3.R;
import com.alex.v2.zxing.CaptureActivity;

public class MenuJiaodian implements View.OnClickListener {
    private AlertDialog dlg;
    private Context context;
    private Button btn_search_active;
    private Button btn_add_friend;
    private Button btn_scan;
    private Button btn_daren;

    public MenuJiaodian(Context _context) {
        context = _context;
    }

    public void show() {
        dlg = new AlertDialog.Builder(context).create();
        // A touch outside the menu closes it, and show builds a new dialog on every call.
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window win = dlg.getWindow();
        win.setContentView(R.layout.menu_jiaodian);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = win.getAttributes();
        // A zero dim amount leaves the screen behind the menu undimmed.
        lp.dimAmount = 0f;
        win.setGravity(Gravity.TOP | Gravity.RIGHT);

        // x为X轴（距离右边的距离），y为Y轴（距离顶端的距离）
        lp.x = (int) (3 * dm.density / 1.5);
        // Offsets are scaled by density divided by 1.5: at density 3.0, x is 6 px and y is 120 px
        // from the top-right corner.
        lp.y = (int) (60 * dm.density / 1.5);

        win.setAttributes(lp);
        win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        btn_search_active = (Button) win.findViewById(R.id.btn_search_active);
        btn_add_friend = (Button) win.findViewById(R.id.btn_add_friend);
        btn_scan = (Button) win.findViewById(R.id.btn_scan);
        btn_daren = (Button) win.findViewById(R.id.btn_daren);
        btn_search_active.setOnClickListener(this);
        btn_add_friend.setOnClickListener(this);
        btn_scan.setOnClickListener(this);
        btn_daren.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The menu closes before the next screen opens, whichever button is pressed.
        dlg.dismiss();
        switch (v.getId()) {
            case R.id.btn_search_active:
                context.startActivity(new Intent(context, ActiveClassActivity.class));
                break;
            case R.id.btn_add_friend:
                Intent addFriendIntent = new Intent(context, NewAddPeopleActivityPaging.class);
                ((Activity) context).startActivityForResult(addFriendIntent, 4);
                break;
            case R.id.btn_scan:
                Intent scanIntent = new Intent(context, CaptureActivity.class);
                ((Activity) context).startActivityForResult(scanIntent, 10);
                break;
            case R.id.btn_daren:
                Intent darenIntent = new Intent(context, DaRenActivity.class);
                ((Activity) context).startActivityForResult(darenIntent, 10);
                break;
        }
    }
}
