/*
 * Shows the friend list as a flat list of rows: three fixed rows of types 1, 2 and 6, then a type
 * 3 header before each group's friends, then one type 5 count row. The rows are first built from
 * the cached jiaoyou.txt. A background count request then updates the new-friend count on row 0.
 * When the server total differs from the number of type 4 rows, a background list_friend request
 * rewrites the cache and rebuilds every row after the fixed three. Group names collected while
 * building are handed to the Sidebar as its sections.
 */
package com.alex.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alex.bc3.CustomProgressDialog;
import com.alex.bc3.MyApp;
import com.alex.bc3.NewAddPeopleActivityPaging;
import com.alex.bc3.R;
import com.alex.entity.ComparatorFriend;
import com.alex.entity.FriendCountAllAndNew;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeParamList;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultList;
import com.alex.friend.FriendAdapter;
import com.alex.friend.FriendItem;
import com.alex.widget.Sidebar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JiaoYouFragment extends BaseFragment implements
		View.OnClickListener {

	private MyApp myApp;

	private ImageButton btn_add_friend;

	private ListView lv_friend;

	private CustomProgressDialog cpd;

	private Sidebar sidebar;

	private FriendAdapter adapter_friend;

	// 联系人数据
	private ArrayList<FriendItem> list_friend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list_friend = new ArrayList<FriendItem>();

		cpd = CustomProgressDialog.createDialog(getActivity());

		myApp = (MyApp) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frame_jiaoyou, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initView builds the cached rows before initListFriend starts the request whose handler
		// counts them against the server total.
		initView();

		initListFriend();

	}

	private void initView() {
		View v = getView();

		lv_friend = (ListView) v.findViewById(R.id.lv_friend);

		adapter_friend = new FriendAdapter(getActivity(), list_friend);
		lv_friend.setAdapter(adapter_friend);

		btn_add_friend = (ImageButton) v.findViewById(R.id.btn_add_friend);
		btn_add_friend.setOnClickListener(this);

		sidebar = (Sidebar) v.findViewById(R.id.sidebar);
		// The Sidebar is bound to the list view here, but its sections are set only once friend
		// rows are built.
		sidebar.setListView(lv_friend);

		sidebar.setHeader((TextView) v.findViewById(R.id.floating_header));

		{
			// The fixed rows must stay first and be exactly three. Row 0 receives new_count, and
			// the reload clears everything from index 3 on.
			FriendItem item = new FriendItem();
			item.type = 1;// new friend
			list_friend.add(item);
		}
		{
			FriendItem item = new FriendItem();
			item.type = 2;
			list_friend.add(item);
		}
		{
			FriendItem item = new FriendItem();
			item.type = 6;
			list_friend.add(item);
		}

		// readCacheFile returns null when the file is missing or unreadable. In that case only the
		// fixed rows are shown until a reload.
		String json = readCacheFile("jiaoyou.txt");
		if (null != json) {
			InvokeResultList<FriendItem> result_temp = new InvokeResultList<FriendItem>();
			result_temp.errMsg = "";
			result_temp.Parse(json, FriendItem.class.getName());

			ComparatorFriend comparator = new ComparatorFriend();
			// Headers below are made by comparing each item only with the current group, so a
			// group name that reappears after a different one would get a second header.
			Collections.sort(result_temp.items, comparator);

			if (result_temp.items.size() > 0) {
				List<String> list = new ArrayList<String>();
				FriendItem group = new FriendItem();
				group.type = 3;
				group.groupName = result_temp.items.get(0).groupName;// 第一个分组
				list.add(group.groupName);
				list_friend.add(group);

				for (int i = 0; i < result_temp.items.size(); i++) {
					FriendItem item = result_temp.items.get(i);
					// Example: sorted group names A, a, B give header A, the first two friends
					// (the match ignores case), header B, the third friend, then the count row,
					// with sections [A, B].
					if (!group.groupName.equalsIgnoreCase(item.groupName)) {
						group = new FriendItem();
						group.type = 3;
						group.groupName = item.groupName;
						list.add(group.groupName);
						list_friend.add(group);

						list_friend.add(item);
					} else {
						list_friend.add(item);
					}
				}
				FriendItem item = new FriendItem();
				item.type = 5;// friend_count
				sidebar.setSections(list, Color.DKGRAY);
				list_friend.add(item);

				adapter_friend.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_friend:
			onBtnAddFriend();
			break;
		}
	}

	private void onBtnAddFriend() {
		Intent i = new Intent(getActivity(), NewAddPeopleActivityPaging.class);
		// Request code 4 goes to the host activity, which starts the screen and so receives its
		// result.
		getActivity().startActivityForResult(i, 4);
	}

	/**
	 * Does nothing without a login result, since the request needs its sessionId.
	 * handler_count_friend_all_and_new dismisses the dialog.
	 */
	private void initListFriend() {
		if (myApp.loginResult != null) {
			if (cpd != null) {
				cpd.show();
			}

			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();

					String[] name = { "method", "sessionId" };
					String[] value = { "count_friend_all_and_new",
							myApp.loginResult.sessionId };
					InvokeResult<FriendCountAllAndNew> result = new InvokeParam<FriendCountAllAndNew>(
							name, value, getActivity())
							.Invoke(FriendCountAllAndNew.class.getName());

					msg.what = result.code;
					if (msg.what == 0) {
						// Only the first item of a successful reply is used. A failure passes
						// errMsg, which the handler does not read.
						msg.obj = result.items.get(0);
					} else {
						msg.obj = result.errMsg;
					}
					handler_count_friend_all_and_new.sendMessage(msg);
				}
			}.start();

		}
	}

	private Handler handler_count_friend_all_and_new = new Handler() {
		public void handleMessage(Message msg) {
			if (cpd != null && cpd.isShowing()) {
				cpd.dismiss();
			}

			switch (msg.what) {
			case 0:
				FriendCountAllAndNew item = (FriendCountAllAndNew) msg.obj;
				// Row 0 is the fixed type 1 row added first in initView, and it carries the
				// new-friend count.
				FriendItem fi1 = list_friend.get(0);
				fi1.new_count = item.inew;
				adapter_friend.notifyDataSetChanged();

				// Counts type 4 rows and compares them with the server total iall. If they are
				// equal, the cached list stays. Otherwise the friends are reloaded.
				int count_now = 0;
				for (int i = 0; i < list_friend.size(); i++) {
					FriendItem fi2 = list_friend.get(i);
					if (fi2.type == 4) {
						count_now++;
					}
				}

				// Example: a cache with 20 type 4 rows against iall 21 triggers a reload, while
				// against iall 20 nothing more happens.
				if (count_now != item.iall) {
					// The cached rows stay until the reload arrives.
					reloadFriend();

				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Saves the reply to the cache whenever its json is non-empty, before the code is checked.
	 * Only code 0 sends the result object. Other codes send a message with a null obj, which the
	 * handler ignores.
	 */
	protected void reloadFriend() {
		new Thread() {
			@Override
			public void run() {

				String[] name = { "method", "sessionId" };
				String[] value = { "list_friend", myApp.loginResult.sessionId };
				InvokeResultList<FriendItem> result = new InvokeParamList<FriendItem>(
						name, value, getActivity())
						.Invoke(FriendItem.class.getName());
				saveFile("jiaoyou.txt", result.json);

				Message msg = new Message();
				msg.what = result.code;
				if (result.code == 0) {
					msg.obj = result;
				}
				handler_friend_list_friend.sendMessage(msg);
			}
		}.start();
	}

	private Handler handler_friend_list_friend = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Keeps the three fixed rows, drops the old friends and appends the new ones.
				list_friend.subList(3, list_friend.size()).clear();
				List<String> list = new ArrayList<String>();
				InvokeResultList<FriendItem> result_list_friend = (InvokeResultList<FriendItem>) msg.obj;
				ComparatorFriend comparator = new ComparatorFriend();
				Collections.sort(result_list_friend.items, comparator);
				// With an empty reply only the fixed rows remain: the old count row is cleared
				// with the rest, and the sidebar keeps its previous sections.
				if (result_list_friend.items.size() != 0) {
					FriendItem group = new FriendItem();
					group.type = 3;
					group.groupName = result_list_friend.items.get(0).groupName;// 第一个分组
					list.add(group.groupName);
					list_friend.add(group);

					// Same grouping walk as in initView, so both paths lay out the same data into
					// the same rows.
					for (int i = 0; i < result_list_friend.items.size(); i++) {
						FriendItem item = result_list_friend.items.get(i);
						if (!group.groupName.equalsIgnoreCase(item.groupName)) {
							group = new FriendItem();
							group.type = 3;
							group.groupName = item.groupName;
							list.add(group.groupName);
							list_friend.add(group);

							list_friend.add(item);
						} else {
							list_friend.add(item);
						}
					}
					FriendItem item = new FriendItem();
					item.type = 5;// friend_count
					list_friend.add(item);
					sidebar.setSections(list, Color.DKGRAY);

				}
				adapter_friend.notifyDataSetChanged();

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Reads in 1024-char chunks with the platform default charset, matching saveFile. A missing
	 * file and an IOException both yield null.
	 */
	private String readCacheFile(String fileName) {
		File file = new File(myApp.getFilesDir() + "/BC3/" + fileName);
		if (!file.exists()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {
			InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
			char[] buf = new char[1024];
			int n;
			while ((n = isr.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
			isr.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return sb.toString();
	}

	/**
	 * Writes json to the BC3 folder under the files directory only when it is non-empty. The
	 * folder is created with mkdir, and any old file is deleted first. An IOException is printed
	 * and otherwise ignored.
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

}
