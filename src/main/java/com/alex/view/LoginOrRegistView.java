/*
 * Builds a small panel with a cancel icon and login and register buttons, and handles taps on
 * them. getView must run before any tap can arrive, because it inflates the layout, finds the
 * three views and registers this object as their shared click listener. Login and register both
 * finish every activity held in BaseActivity.activityList and then start their own screen from the
 * stored context. Cancel hands off to Utils.dismissPop.
 */
package com.alex.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alex.bc3.BaseActivity;
import com.alex.bc3.LoginActivity;
import com.alex.bc3.R;
import com.alex.bc3.RegisterActivity;
import com.alex.util.Utils;

public class LoginOrRegistView implements View.OnClickListener {

    private Context context;
    private ImageView iv_pop_login_cancel;
    private Button btn_pop_login, btn_pop_regist;

    public LoginOrRegistView(Context context) {
        this.context = context;
    }

    /**
     * Each call inflates a fresh view and rebinds the three fields to it, so the fields always
     * point at the panel built most recently.
     */
    public View getView() {
        View view = View.inflate(context, R.layout.view_login_regist, null);
        iv_pop_login_cancel = (ImageView) view.findViewById(R.id.iv_pop_login_cancel);
        btn_pop_login = (Button) view.findViewById(R.id.btn_pop_login);
        btn_pop_regist = (Button) view.findViewById(R.id.btn_pop_regist);
        setListener();
        return view;
    }

    private void setListener() {
        btn_pop_regist.setOnClickListener(this);
        btn_pop_login.setOnClickListener(this);
        iv_pop_login_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // A click from any other view id matches no case and does nothing.
        switch (id) {
            case R.id.btn_pop_login:
                // The old activities are finished before the new screen is started from the same
                // context.
                for (int i = 0; i < BaseActivity.activityList.size(); i++) {
                    BaseActivity.activityList.get(i).finish();
                }
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                break;
            case R.id.btn_pop_regist:
                for (int i = 0; i < BaseActivity.activityList.size(); i++) {
                    BaseActivity.activityList.get(i).finish();
                }
                Intent intent1 = new Intent(context, RegisterActivity.class);
                context.startActivity(intent1);
                break;
            case R.id.iv_pop_login_cancel:
                Utils.dismissPop();
                break;
        }

    }

}
