/*
 * Draws a month calendar as list rows, each row an array of seven DateInfo slots, one per day of
 * the week, with null for an empty slot. A header with year and month appears above each row where
 * a month begins. Tapping a day makes it the single checked cell through setList, then initList
 * asks the server for that day's activities on a background thread, caches the first page and
 * opens ByUserDateActivity. The isFrist flag decides which cell is highlighted: today while it is
 * true, the checked day once a lookup has succeeded; the constructor and ChangeAdapter set it back
 * to true.
 */
package com.alex.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.bc3.BaseActivity;
import com.alex.bc3.CustomProgressDialog;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.entity.DateInfo;
import com.alex.util.Utils;
import com.alex.util.ZjdUtil;
import com.alex.v2.activity.ByUserDateActivity;
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResultPaging;
import com.alex.v2.entity.ItemActivityByUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @简述 自定义日历 适配器
 */
public class ActiveDateAdapter extends BaseAdapter {

	// 存储从日历类转变传过来的结果数据 固定长度为7
	private List<DateInfo[]> list = new ArrayList<DateInfo[]>();

	/**
	 * Must be a BaseActivity, since the constructor and initList cast it to reach the application
	 * object and runOnUiThread.
	 */
	private Context context;
	private MyApp myApp;
	private BCInvoke bi;
	private SharedPreferences sp ;
	private CustomProgressDialog cpd;
	private int pageNo, pageCount;
	private String dingCity;
	/**
	 * Scratch references that getView reassigns for each slot it binds; they hold no state between
	 * calls.
	 */
	private LinearLayout ll_child;
	private TextView tv_ll_child_1, tv_ll_child_2;
	/**
	 * While true, today's cell gets the highlight and the "今天" (today) label; once false, which
	 * happens after a successful lookup, the checked cell gets it with the "活动" label instead.
	 */
	private boolean isFrist = true;
	/**
	 * Server method name, also used as the prefix of the cache file name written in initList.
	 */
	private String method = "list_activity_by_user_type";

	public ActiveDateAdapter(Context context, List<DateInfo[]> list) {
		this.context = context;
		this.list = list;
		isFrist = true;
		 this.myApp = (MyApp) ((BaseActivity)context).getApplicationContext();
		cpd = CustomProgressDialog.createDialog(context);
		bi =new BCInvoke(context);
		sp = context.getSharedPreferences("bc3.ini", Context.MODE_PRIVATE);
		
	}

	/**
	 * 更换数据并刷新 ListView
	 */
	public void ChangeAdapter(List<DateInfo[]> list) {
		this.list = list;
		isFrist = true;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_active_date, null);
			holder.ll_active_top = (LinearLayout) convertView.findViewById(R.id.ll_active_top);
			holder.tv_active_date = (TextView) convertView.findViewById(R.id.tv_active_date);

			holder.ll_active_date = (LinearLayout) convertView.findViewById(R.id.ll_active_date);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DateInfo[] infos = list.get(position);
		//每月 1 号会显示一个大的显示条
		if (infos[0] != null && infos[0].getmCalendar().get(Calendar.DATE) != 1) {
			holder.ll_active_top.setVisibility(View.GONE);
		} else {
			holder.ll_active_top.setVisibility(View.VISIBLE);
			// Year and month come from the last slot, which must be non-null in a header row; for
			// example, if slots 0 to 2 are empty and slot 6 holds the 4th, the header shows the
			// year and month of that 4th.
			int year = infos[6].getmCalendar().get(Calendar.YEAR);
			int month = infos[6].getmCalendar().get(Calendar.MONTH) + 1;
			holder.tv_active_date.setText(year + "年" + month + "月");
		}
		// 先遍历每一行固定的七个 (没有的话 以 空的形式填充进去 )
		for (int i = 0; i < infos.length; i++) {
			final int t = i;
			// Child i of the week layout shows slot i, so the layout needs at least as many
			// children as the row has slots.
			ll_child = (LinearLayout) holder.ll_active_date.getChildAt(i);

			if (infos[i] == null) {
				// INVISIBLE rather than GONE keeps the empty slot's width, so the remaining days
				// stay under their weekday columns.
				ll_child.setVisibility(View.INVISIBLE);
				ll_child.setClickable(false);
				ll_child.setFocusable(false);
			} else {
				ll_child.setVisibility(View.VISIBLE);
				ll_child.setClickable(true);
				ll_child.setFocusable(true);
				// Every visible cell is reset to the normal background first, since a recycled row
				// may still carry the highlight of another day.
				ll_child.setBackgroundColor(context.getResources().getColor(R.color.bgcolor));
				tv_ll_child_1 = (TextView) ll_child.getChildAt(0);
				tv_ll_child_2 = (TextView) ll_child.getChildAt(1);
				tv_ll_child_1.setText(String.valueOf(infos[i].getmCalendar().get(Calendar.DATE)));
				// Today takes this style only while isFrist is true; after a lookup only the
				// checked cell does.
				if (infos[i].isToday() && isFrist) {
					ll_child.setBackgroundColor(0xfff4e5c1);
					tv_ll_child_2.setVisibility(View.VISIBLE);
					tv_ll_child_2.setTextSize(12);
					tv_ll_child_1.setTextSize(12);
					tv_ll_child_2.setTextColor(0xff8d6b50);
					tv_ll_child_1.setTextColor(0xff8d6b50);
					tv_ll_child_2.setText("今天");
				}  else if (infos[i].isCheck()&& !isFrist){
					ll_child.setBackgroundColor(0xfff4e5c1);
					tv_ll_child_2.setVisibility(View.VISIBLE);
					tv_ll_child_2.setTextSize(12);
					tv_ll_child_1.setTextSize(12);
					tv_ll_child_2.setTextColor(0xff8d6b50);
					tv_ll_child_1.setTextColor(0xff8d6b50);
					tv_ll_child_2.setText("活动");
				} else {
					tv_ll_child_2.setVisibility(View.GONE);
					tv_ll_child_1.setTextSize(20);
					// Past days (isGuoqi) get the greyed text colour, other days the normal one.
					if (infos[i].isGuoqi()) {

						tv_ll_child_1.setTextColor(context.getResources().getColor(R.color.lines));
						ll_child.setClickable(false);
						ll_child.setFocusable(false);
					} else {
						ll_child.setClickable(true);
						ll_child.setFocusable(true);
						tv_ll_child_1.setTextColor(0xff797979);
					}
				}
			
				// position and t are captured and the cell is read back from list at click time,
				// so the click uses whatever list the adapter holds then.
				ll_child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//隐藏其他的 , 显示当前点击的状态
						setList(position, t);
						// 点击后发送请求去获取
						initList(ZjdUtil.getDate(list.get(position)[t].getDate()));
						
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Each request starts at page 1 with 15 results, the page size ByUserDateActivity pages on from
	 * this cached first page. The city comes from "dingCity" in bc3.ini and falls back to
	 * myApp.city when that is absent. The call runs off the UI thread and the result is handled on
	 * it.
	 */
	private void initList(final String title) {
		// Each lookup restarts paging at the first page.
		pageNo=1;
		pageCount=1;
		dingCity = sp.getString("dingCity", null);
		dingCity = null == dingCity ? myApp.city : dingCity;
	
		// Shown before the thread starts and dismissed on the UI thread once the result arrives.
		cpd.show();
		new Thread() {
			public void run() {
				// bi is one object reused for every request, so parameters from the previous call
				// are cleared first.
				bi.clearParam();
				bi.setParam("method", method);
				bi.setParam("showInHome", 1);
				bi.setParam("day", title);
				bi.setParam("pageNo", pageNo);
				bi.setParam("maxResults", 15);
				bi.setParam("city", dingCity);
				bi.setParam("sessionId", myApp.loginResult.sessionId);
				final BCResultPaging<ItemActivityByUser> result = bi.invokePaging(ItemActivityByUser.class);

				((BaseActivity) context).runOnUiThread(new Runnable() {
					// For city "C" this gives "list_activity_by_user_type-1C.txt", the file the
					// first page's JSON is saved to.
					String cacheFileName=method+"-1"+myApp.city+".txt";
					public void run() {
						if (cpd.isShowing()) {
							cpd.dismiss();
						}
						// A non-zero code shows the server's message; a success with an empty list
						// shows a hint to pick another day.
						if (result.code != 0) {
							Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
						} else {
							if(result == null || result.list.size()==0) {
								Toast.makeText(context, "你选择的这天没有活动哦,请看看其他的日期吧", Toast.LENGTH_SHORT).show();
							}else {
								Utils.saveFile(cacheFileName, result.jsonStr);
							    Intent i = new Intent(context,ByUserDateActivity.class);
							    i.putExtra("userId", -1);
							    i.putExtra("title",title);
								context.startActivity(i);
								// From now on getView highlights the checked day instead of today;
								// setList already asked for a redraw before the request.
								isFrist = false;
							}
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Makes the tapped cell the only checked one: clears the flag on every non-null slot of every
	 * row, sets it on list.get(position)[index] and redraws; the check highlight only shows once
	 * isFrist is false.
	 */
	private void setList(int position, int index) {
		// 修改状态
		for (int i = 0; i < list.size(); i++) {
			// Assumes every row has seven slots, as the list field's comment states.
			for (int j = 0; j < 7; j++) {
				if (list.get(i)[j] != null)
					list.get(i)[j].setCheck(false);
			}
		}
		list.get(position)[index].setCheck(true);
		notifyDataSetChanged();
	}

	/**
	 * Keeps one row's header and week layout so a recycled row skips findViewById.
	 */
	class ViewHolder {
		LinearLayout ll_active_top;
		TextView tv_active_date;
		LinearLayout ll_active_date;
	}

}
