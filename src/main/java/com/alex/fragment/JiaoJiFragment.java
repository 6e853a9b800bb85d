/*
 * Shows a feed of FeedItem rows in a pull-to-refresh XListView, and keeps the raw first-page JSON
 * in a cache file so the list can be filled before the network answers. On activity creation the
 * views are bound, the cache is appended only if the list is still empty, and a background request
 * for the first page then replaces the list. Refresh, load-more and the initial load each run the
 * list_feeds call on a new thread and post a Message to one of three handlers, which alone change
 * list_jiaoji and the views. result_jiaoji carries the paging state from those threads to
 * loadMoreJiaoji.
 */
package com.alex.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alex.adapter.ListViewFeedAdapter;
import com.alex.bc3.CustomProgressDialog;
import com.alex.bc3.MyApp;
import com.alex.bc3.ShaiZhaoPianActivity;
import com.alex.bc3.R;
import com.alex.entity.FeedItem;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.widget.XListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class JiaoJiFragment extends BaseFragment implements
		XListView.IXListViewListener, View.OnClickListener {

	/**
	 * Request code for the photo-posting screen. The host activity starts that screen, so the
	 * result is delivered to the activity's onActivityResult rather than to this fragment's.
	 */
	public final static int INTENT_NEW_DONGTAI = 7;
	private XListView listview_jiaoji;

	/**
	 * Backing list shared with adapter_jiaoji. getCacheData and the three handlers are the only
	 * code that changes it, and each calls notifyDataSetChanged afterwards.
	 */
	private ArrayList<FeedItem> list_jiaoji;
	private ListViewFeedAdapter adapter_jiaoji;

	private SharedPreferences sp;

	private CustomProgressDialog cpd;

	/**
	 * rl_mid and rl_temp are toggled as a pair: rl_temp is visible when the list is empty and
	 * rl_mid when it has rows. handler_jiaoji_load does not toggle them.
	 */
	private RelativeLayout rl_mid;
	private RelativeLayout rl_temp;
	private RelativeLayout rl_add_dongtai;
	
	private MyApp myApp;
	
	public static String ISUPDATA = "isUpData";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list_jiaoji = new ArrayList<FeedItem>();

		// Used only to store the time of the last pull-to-refresh under dt_jiaoji_last.
		sp = getActivity().getSharedPreferences("bc3.ini", Context.MODE_PRIVATE);

		cpd = CustomProgressDialog.createDialog(getActivity());
		
		myApp = (MyApp) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frame_jiaoji, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initView must run before getCacheData, which uses the adapter and layouts that initView
		// looks up and creates.
		initView();

		setListener();
		
		// getCacheData appends with addAll, so the cache is only loaded into an empty list. If the
		// fragment instance kept its rows while its view was rebuilt, loading again would
		// duplicate them.
		if (list_jiaoji == null || list_jiaoji.size() <= 0) {
			getCacheData();
		}

		// 初始化交集
		initJiaojiList();

	}

	private void setListener() {
		rl_add_dongtai.setOnClickListener(this);
	}

	private void initView() {
		View v = getView();

		listview_jiaoji = (XListView) v.findViewById(R.id.listview_jiaoji);
		rl_mid = (RelativeLayout) v.findViewById(R.id.rl_mid);
		rl_temp = (RelativeLayout) v.findViewById(R.id.rl_temp);
		rl_add_dongtai = (RelativeLayout) v.findViewById(R.id.rl_add_dongtai);
		// On first creation the list is still empty here because the cache is read afterwards, so
		// load-more starts disabled. getCacheData and handler_list_feeds switch it back on once
		// rows exist.
		if (list_jiaoji.size() == 0) {
			listview_jiaoji.setPullLoadEnable(false);
		} else {
			listview_jiaoji.setPullLoadEnable(true);
		}
		adapter_jiaoji = new ListViewFeedAdapter(getActivity(), list_jiaoji);
		listview_jiaoji.setAdapter(adapter_jiaoji);
		listview_jiaoji.setXListViewListener(this);

		isUpData = false;
	}

	/**
	 * Fills the list from jiaoji.txt without setting result_jiaoji, so until a network reply
	 * arrives loadMoreJiaoji has no paging state and only stops its spinner. A missing or
	 * unreadable file makes readFile return null and shows the empty placeholder, as does a file
	 * that parses to no items.
	 */
	private void getCacheData() {
		String json = readFile("jiaoji.txt");
		if (json != null) {
			InvokeResult<FeedItem> result_temp = new InvokeResult<FeedItem>();
			result_temp.errMsg = "";
			result_temp.Parse(json, FeedItem.class.getName());
			list_jiaoji.addAll(result_temp.items);
			adapter_jiaoji.notifyDataSetChanged();
			if (list_jiaoji.size() == 0) {
				rl_mid.setVisibility(View.GONE);
				rl_temp.setVisibility(View.VISIBLE);
			} else {
				listview_jiaoji.setPullLoadEnable(true);
				rl_mid.setVisibility(View.VISIBLE);
				rl_temp.setVisibility(View.GONE);
			}
		} else {
			rl_mid.setVisibility(View.GONE);
			rl_temp.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Returns the whole file as text, or null when anything throws, including a missing file. json
	 * is only assigned after the loop, so a read that fails part way also yields null. The
	 * platform default charset matches the one saveFile writes with.
	 */
	protected String readFile(String fileName) {
		String SDPATH = myApp.getFilesDir() + "/BC3/";

		String json = null;
		// This is only the chunk size per read. Longer files are gathered across loop iterations
		// in the StringBuilder.
		char[] buf = new char[1024 * 256];
		try {
			File file = new File(SDPATH + fileName);

			FileInputStream fin = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fin);

			StringBuilder sb = new StringBuilder();
			int n;
			while ((n = isr.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}

			json = sb.toString();

			isr.close();

			fin.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * This starts two requests. refreshJiaoji merges new items at the top, and this thread reloads
	 * the first page, replacing the cache and, on success, result_jiaoji. Their handlers may run in
	 * either order.
	 */
	@Override
	public void onRefresh(XListView listView) {
		refreshJiaoji();

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();

				// maxResults 5 is the page size shared by every list_feeds call here. First-page
				// requests send no pageNo.
				String[] name = { "method", "sessionId", "maxResults" };
				String[] value = { "list_feeds",
						myApp.loginResult.sessionId, "5" };
				InvokeResult<FeedItem> result = new InvokeParam<FeedItem>(name, value,
						getActivity()).Invoke(FeedItem.class.getName());
				// saveFile ignores null or empty json, so the cache keeps its previous content
				// when no body came back. A non-empty body is written whatever the code.
				saveFile("jiaoji.txt", result.json);
				// Code 0 carries the whole result. Any other code carries only the message, and
				// the handlers only stop the spinner for it.
				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj = result.message;
				} else {
					result_jiaoji = result;
					msg.obj = result;
				}
				// handler_list_feeds treats this like the initial load: on code 0 it clears the
				// list and shows only this page.
				handler_list_feeds.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onLoadMore(XListView listView) {
		loadMoreJiaoji();
	}

	/**
	 * Paging state read by loadMoreJiaoji. initJiaojiList stores its reply whatever the code,
	 * while onRefresh and load-more store theirs only on code 0, and refreshJiaoji never stores
	 * it.
	 */
	InvokeResult<FeedItem> result_jiaoji = null;

	private boolean isUpData = true;

	private void refreshJiaoji() {
		// The stamp is written with commit before the request starts, so it records when the
		// refresh was asked for, not whether it succeeded.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		String strTemp = sdf.format(now);

		sp.edit().putString("dt_jiaoji_last", strTemp).commit();

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();

				String[] name = { "method", "sessionId", "maxResults" };
				String[] value = { "list_feeds",
						myApp.loginResult.sessionId, "5" };
				InvokeResult<FeedItem> result = new InvokeParam<FeedItem>(name,
						value, getActivity())
						.Invoke(FeedItem.class.getName());
				// Unlike the other first-page calls, this reply is neither cached to disk nor kept
				// in result_jiaoji. It only feeds the merge in handler_jiaoji_refresh.
				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj = result.message;
				} else {
					msg.obj = result;
				}
				handler_jiaoji_refresh.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Chooses among three cases. If the last reply has pageNo equal to pageCount, for example page
	 * 3 of 3, the spinner stops and load-more is switched off. If no reply exists yet, as after a
	 * cache-only start, the spinner just stops. Otherwise the page named by result_jiaoji.next is
	 * fetched and handler_jiaoji_load appends it.
	 */
	private void loadMoreJiaoji() {
		if (null != result_jiaoji && result_jiaoji.pageCount == result_jiaoji.pageNo) {
			onLoad(listview_jiaoji);
			listview_jiaoji.setPullLoadEnable(false);
		} else if (null == result_jiaoji) {
			onLoad(listview_jiaoji);
		} else {
			new Thread() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					Message msg = new Message();

					String[] name = { "method", "sessionId",
							"maxResults", "pageNo" };
					String[] value = { "list_feeds",
							myApp.loginResult.sessionId, "5",
							Integer.toString(result_jiaoji.next) };
					// Overwritten on success so that the next load-more continues from this page.
					InvokeResult<FeedItem> result = new InvokeParam<FeedItem>(name, value,
							getActivity()).Invoke(FeedItem.class.getName());
					msg.what = result.code;
					if (msg.what != 0) {
						msg.obj = result.message;
					} else {
						result_jiaoji = result;
						msg.obj = result;
					}
					handler_jiaoji_load.sendMessage(msg);
				}
			}.start();
		}
	}

	/** 停止刷新 */
	@SuppressWarnings("deprecation")
	private void onLoad(XListView view) {
		// Stops both the refresh and the load-more indicators, whichever one is running, so every
		// handler path can end with this one call.
		Date dt = new Date();
		// Hours and minutes are not zero-padded: at 9:05 the label reads 9点5分.
		String refreshTime = "" + dt.getHours() + "点" + dt.getMinutes() + "分";
		view.stopRefresh();
		view.stopLoadMore();
		view.setRefreshTime(refreshTime);
	}

	/**
	 * Shows the progress dialog. handler_list_feeds dismisses it on every message, including
	 * failures.
	 */
	private void initJiaojiList() {

		if (cpd != null) {
			cpd.show();
		}

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();

				String[] name = { "method", "sessionId", "maxResults" };
				String[] value = { "list_feeds",
						myApp.loginResult.sessionId, "5" };
				result_jiaoji = new InvokeParam<FeedItem>(name, value,
						getActivity()).Invoke(FeedItem.class.getName());

				saveFile("jiaoji.txt", result_jiaoji.json);
				msg.what = result_jiaoji.code;
				if (msg.what != 0) {
					msg.obj = result_jiaoji.message;
				} else {
					msg.obj = result_jiaoji;
				}
				handler_list_feeds.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Receives both the initial load and the reload from onRefresh. It dismisses the dialog on
	 * every message, even when the message came from a refresh.
	 */
	private Handler handler_list_feeds = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (cpd != null) {
				cpd.dismiss();
			}

			switch (msg.what) {
			case 0:
				listview_jiaoji.setPullLoadEnable(true);
				// Replaces rather than merges. Rows added earlier by refresh or load-more are
				// dropped, and only this first page remains.
				list_jiaoji.clear();
				// msg.obj is an InvokeResult only when what is 0. Other codes carry the message
				// text, which this handler never reads.
				InvokeResult<FeedItem> result = (InvokeResult<FeedItem>) msg.obj;
				for (int i = 0; i < result.items.size(); i++) {
					FeedItem item = result.items.get(i);
					list_jiaoji.add(item);
				}
				adapter_jiaoji.notifyDataSetChanged();

				if (list_jiaoji.size() == 0) {
					rl_mid.setVisibility(View.GONE);
					rl_temp.setVisibility(View.VISIBLE);
				} else {
					rl_mid.setVisibility(View.VISIBLE);
					rl_temp.setVisibility(View.GONE);
				}
				onLoad(listview_jiaoji);
				break;
			// On failure the current rows, such as cached ones, stay as they are.
			default:
				onLoad(listview_jiaoji);
				break;
			}
		}
	};

	/**
	 * Appends the next page at the end without checking for ids already shown and without toggling
	 * the placeholder views.
	 */
	private Handler handler_jiaoji_load = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<FeedItem> result = (InvokeResult<FeedItem>) msg.obj;
				for (int i = 0; i < result.items.size(); i++) {
					FeedItem itemNew = result.items.get(i);
					list_jiaoji.add(itemNew);
				}
				adapter_jiaoji.notifyDataSetChanged();
				onLoad(listview_jiaoji);
				break;
			default:
				onLoad(listview_jiaoji);
				break;
			}
		}
	};

	/**
	 * Merges the first page into the current list instead of replacing it. An item counts as
	 * present when its id matches, by ==, the id of any row already shown.
	 */
	private Handler handler_jiaoji_refresh = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<FeedItem> result = (InvokeResult<FeedItem>) msg.obj;
				for (int i = 0; i < result.items.size(); i++) {
					FeedItem itemNew = result.items.get(i);
					boolean bExist = false;
					for (int j = 0; j < list_jiaoji.size(); j++) {
						FeedItem itemExist = list_jiaoji.get(j);
						if (itemNew.id == itemExist.id) {
							bExist = true;
							break;
						}
					}
					if (!bExist) {
						// Each missing item is inserted at index 0 in turn, so new items end up in
						// reverse server order. For example, server [A, B] against list [X] gives
						// [A, X] and then [B, A, X].
						list_jiaoji.add(0, itemNew);
					}
				}

				if (list_jiaoji.size() == 0) {
					rl_mid.setVisibility(View.GONE);
					rl_temp.setVisibility(View.VISIBLE);
				} else {
					rl_mid.setVisibility(View.VISIBLE);
					rl_temp.setVisibility(View.GONE);
				}

				adapter_jiaoji.notifyDataSetChanged();
				onLoad(listview_jiaoji);
				break;
			default:
				onLoad(listview_jiaoji);
				break;
			}
		}
	};

	/**
	 * Writes json only when it is non-empty. The BC3 folder under the app's files directory is
	 * created with mkdir, one level deep, and any old file is deleted before the new text is
	 * written. An IOException is printed and otherwise ignored.
	 */
	protected void saveFile(String fileName, String json) {
		if (!TextUtils.isEmpty(json)) {
			String SDPATH = myApp.getFilesDir() + "/BC3/";

			File dir = new File(SDPATH);
			if (!dir.exists()) {
				dir.mkdir();
			}

			File file = new File(SDPATH + fileName);
			if (file.exists()) {
				file.delete();
			}

			try {
				file.createNewFile();

				FileOutputStream output = new FileOutputStream(file);

				OutputStreamWriter osw = new OutputStreamWriter(output);

				osw.write(json);
				osw.flush();

				osw.close();

				output.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void onRlAddDongtai() {
		Intent i = new Intent(getActivity(), ShaiZhaoPianActivity.class);
		getActivity().startActivityForResult(i, INTENT_NEW_DONGTAI);
	}

	@Override
	public void onClick(View v) {
		// Only rl_add_dongtai is registered with this listener, in setListener.
		switch (v.getId()) {
		case R.id.rl_add_dongtai:
			onRlAddDongtai();
			break;

		default:
			break;
		}
	}
}
