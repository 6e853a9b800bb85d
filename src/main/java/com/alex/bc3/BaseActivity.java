/*
 * onCreate adds each screen to the static list, and onDestroy removes it before the framework's
 * teardown. So the list holds exactly the screens that have been created and not yet destroyed.
 */
package com.alex.bc3;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every screen keeps itself in activityList while it lives, so that logging out or an expired
 * session can finish them all.
 */
public class BaseActivity extends FragmentActivity {
	public static List<Activity> activityList = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityList.add(this);
	}

	@Override
	protected void onDestroy() {
		activityList.remove(this);
		super.onDestroy();
	}
}
