/*
 * onCreate inflates the four guide pages into a plain ViewPagerAdapter and wires only the last
 * page's button. A click writes the preference, opens the login screen and finishes.
 */
package com.alex.bc3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.alex.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide: four pages in a ViewPager. The button on the last page clears bc3.ini "FIRST",
 * so SplashActivity skips this screen from then on, and goes on to LoginActivity.
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		LayoutInflater inflater = LayoutInflater.from(this);
		List<View> views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.item1, null));
		views.add(inflater.inflate(R.layout.item2, null));
		views.add(inflater.inflate(R.layout.item3, null));
		// Kept apart so that its enter button can be found on this page's own view.
		View last = inflater.inflate(R.layout.item4, null);
		views.add(last);

		((ViewPager) findViewById(R.id.viewpager)).setAdapter(new ViewPagerAdapter(views));
		((Button) last.findViewById(R.id.btn_enter)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SharedPreferences sp = getSharedPreferences("bc3.ini", MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before the next screen starts.
		sp.edit().putBoolean("FIRST", false).commit();
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing keeps back from returning to the guide.
		finish();
	}
}
