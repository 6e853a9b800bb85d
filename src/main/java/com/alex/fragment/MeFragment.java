/*
 * Builds the 我 tab from the logged-in user and routes its rows to other screens. messageNum is the
 * only state. setMessageNum stores it and redraws the badge when a view exists, and onCreateView
 * shows it again whenever the view is rebuilt, so the badge survives MainActivity rebuilding the
 * tab.
 */
package com.alex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alex.bc3.MainActivity;
import com.alex.bc3.MeActivity;
import com.alex.bc3.MeMyactivesActivity;
import com.alex.bc3.MessageActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.bc3.SettingActivity;
import com.alex.view.RemoteImageView;

/**
 * The 我 tab. The profile itself lives in MeActivity: this tab shows its header (photo, nickname,
 * school) and opens it for result INTENT_ME, which makes MainActivity rebuild this tab. Rows lead
 * to 消息 (MessageActivity, with the unread badge set through setMessageNum), 我的活动 and 设置.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Kept in the fragment rather than the view, so a value set while no view exists is shown
	 * later.
	 */
	private int messageNum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout parameters of the XML root are not applied.
		View v = inflater.inflate(R.layout.frame_me, null);
		MyApp myApp = (MyApp) getActivity().getApplication();

		// With no login result, the header keeps what the layout shows.
		if (myApp.loginResult != null) {
			((RemoteImageView) v.findViewById(R.id.iv_photo)).setImageUrl(myApp.loginResult.ava80);
			((TextView) v.findViewById(R.id.tv_nickname)).setText(myApp.loginResult.nickname);
			((TextView) v.findViewById(R.id.tv_school)).setText(myApp.loginResult.school);
		}
		v.findViewById(R.id.rl_me_photo).setOnClickListener(this);
		v.findViewById(R.id.rl_me_1).setOnClickListener(this);
		v.findViewById(R.id.rl_me_2).setOnClickListener(this);
		v.findViewById(R.id.rl_me_3).setOnClickListener(this);

		if (myApp.face != null) {
			((TextView) v.findViewById(R.id.tv_title_me)).setTypeface(myApp.face);
			((TextView) v.findViewById(R.id.tv_nickname)).setTypeface(myApp.face);
			((TextView) v.findViewById(R.id.tv_school)).setTypeface(myApp.face);
			((TextView) v.findViewById(R.id.tv_me_mw1)).setTypeface(myApp.face);
			((TextView) v.findViewById(R.id.tv_me_mw2)).setTypeface(myApp.face);
			((TextView) v.findViewById(R.id.tv_me_mw3)).setTypeface(myApp.face);
		}
		showMessageNum(v);
		return v;
	}

	/**
	 * Sets the unread badge; 0 hides it. MainActivity may call this before the view exists, so the
	 * number is kept and shown when the view is built.
	 */
	public void setMessageNum(int num) {
		messageNum = num;
		if (getView() != null) {
			showMessageNum(getView());
		}
	}

	private void showMessageNum(View v) {
		// The count text is set even while hidden, so it is already current when the badge
		// appears.
		v.findViewById(R.id.rl_new_message).setVisibility(messageNum > 0 ? View.VISIBLE : View.GONE);
		((TextView) v.findViewById(R.id.tv_new_message_count)).setText(String.format("%d", messageNum));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_me_photo:
			// Started from the activity rather than the fragment, so the result reaches
			// MainActivity with INTENT_ME unchanged; Fragment.startActivityForResult would alter
			// the request code and route the result to the fragment.
			getActivity().startActivityForResult(new Intent(getActivity(), MeActivity.class), MainActivity.INTENT_ME);
			break;
		case R.id.rl_me_1:
			startActivity(new Intent(getActivity(), MessageActivity.class));
			break;
		case R.id.rl_me_2:
			startActivity(new Intent(getActivity(), MeMyactivesActivity.class));
			break;
		case R.id.rl_me_3:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		}
	}
}
