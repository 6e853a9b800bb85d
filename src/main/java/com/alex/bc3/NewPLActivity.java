/*
 * Loads the comments for the target named by the launching intent's "type" and "targetId" extras,
 * shows them as a chat list, and posts new ones, with an emoji panel that can take the place of
 * the soft keyboard. Network calls run on plain background threads that fill name/value arrays for
 * InvokeParam and pass results back through Handler fields, so the list, adapter and views change
 * only on the UI thread. onCreate must run initView before initFaceData and initFacePage, because
 * the pager, panel and input they use are looked up there; initView also starts the first comment
 * load. mIsFaceShow and mCurrentPage track the panel and the emoji page the grids read from.
 */
package com.alex.bc3;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.FaceAdapter;
import com.alex.adapter.FacePageAdeapter;
import com.alex.adapter.ListViewChatAdapter;
import com.alex.entity.ChatItem;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultSimple;
import com.alex.pl.PLItem;
import com.alex.ui.CirclePageIndicator;
import com.alex.util.ZjdUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("deprecation")
public class NewPLActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {
	private TextView tv_title;
	private EditText et_msg;
	private ListView lv;
	/**
	 * Backs the chat adapter; it is changed only inside the Handlers, which run on the UI thread.
	 */
	private List<ChatItem> list = new ArrayList<ChatItem>();
	private ListViewChatAdapter adapter;
	private CustomProgressDialog cpd;
	private InputMethodManager mInputMethodManager;
	/**
	 * Taken once in onCreate; the back-key check in initView reads its softInputMode.
	 */
	private WindowManager.LayoutParams mWindowNanagerParams;
	private ViewPager mFaceViewPager;
	private LinearLayout mFaceRoot;
	/**
	 * True while the emoji panel is visible; each branch that sets it also sets the switch
	 * button's icon to match.
	 */
	private boolean mIsFaceShow = false;
	private ImageButton face_switch_btn;
	/**
	 * Set by the page indicator's listener; turns a grid position into an index across all emoji.
	 */
	private int mCurrentPage = 0;
	private MyApp myApp;
	private InvokeResult<PLItem> result_pl;
	/**
	 * Filled by initFaceData from MyApp.faceList's key set; an index here lines up with
	 * faceList.values().toArray() as long as the map keeps the same iteration order.
	 */
	private ArrayList<String> mFaceMapKeys;
	private String targetId;
	private String type;
	private String nickname;
	private String photo_url;
	private SharedPreferences sp;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_pl);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mWindowNanagerParams = getWindow().getAttributes();
		type = getIntent().getStringExtra("type");
		targetId = getIntent().getStringExtra("targetId");
		nickname = getIntent().getStringExtra("nickname");
		// A missing "phone" entry yields the empty string.
		sp = this.getSharedPreferences("bc3.ini", MODE_PRIVATE);
		phone = sp.getString("phone", "");

		initView();
		initFaceData();
		initFacePage();
	}

	/**
	 * Works in two steps: a what-0 message to handler_message_before_send adds the text to the
	 * list at once and clears the input; then the blocking post_comment call runs and its code
	 * goes to handler_message_send, which toasts the server message on failure. The local item
	 * stays in the list whichever way the post ends.
	 */
	private void writePinLun(final String strContent) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = strContent;
				handler_message_before_send.sendMessage(msg);
				// A new Message is needed because the first one is already queued and cannot be
				// sent again.
				msg = new Message();
				String[] name = { "method", "sessionId", "c.type",
						"c.targetId", "c.authorId", "c.content" };
				String[] value = { "post_comment", myApp.loginResult.sessionId,
						type, targetId,
						String.format("%d", myApp.loginResult.id), strContent };
				InvokeParam<InvokeResultSimple> params = new InvokeParam<InvokeResultSimple>(
						name, value, NewPLActivity.this);
				InvokeResult<InvokeResultSimple> result = params
						.Invoke(InvokeResultSimple.class.getName());
				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj = result.message;
				} else {
					msg.obj = "评论成功";
				}
				handler_message_send.sendMessage(msg);
			};
		}.start();
	}

	private void initView() {
		myApp = (MyApp) getApplication();
		cpd = CustomProgressDialog.createDialog(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("群讨论");
		et_msg = (EditText) findViewById(R.id.et_msg);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		face_switch_btn = (ImageButton) findViewById(R.id.face_switch_btn);
		face_switch_btn.setOnClickListener(this);
		et_msg.setOnClickListener(this);
		et_msg.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back while the keyboard state is visible or the panel is shown only hides the
				// panel and consumes the key; otherwise false lets normal back handling run.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& (mWindowNanagerParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						|| mIsFaceShow)) {
					mFaceRoot.setVisibility(RelativeLayout.GONE);
					mIsFaceShow = false;
					return true;
				}
				return false;
			}
		});
		et_msg.requestFocus();
		et_msg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean focused) {
				// The 500 ms delay runs the scroll after the keyboard has had time to resize the
				// window, so the last row stays in view.
				if (focused)
					handler_pl.postDelayed(new Runnable() {
						public void run() {
							lv.smoothScrollToPosition(lv.getCount() - 1);
						}
					}, 500);
			}
		});
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			et_msg.setTypeface(myApp.face);
			((Button) findViewById(R.id.btn_send)).setTypeface(myApp.face);
		}
		((RelativeLayout) findViewById(R.id.rl_back))
				.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv_chat);
		adapter = new ListViewChatAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Positions map straight to list indexes, so the long-pressed row's text is what
				// gets copied.
				ChatItem item = list.get(position);
				CommonFunction.onCopy(NewPLActivity.this, item.content);
				return true;
			}
		});
		((Button) findViewById(R.id.btn_send)).setOnClickListener(this);
		lv.smoothScrollToPosition(lv.getCount() - 1);
		// Called after the adapter is attached, since the load's handler notifies it.
		initList();
	}

	private void initList() {
		// The dialog is dismissed by handler_list_usertrack whatever code comes back.
		cpd.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				String[] name = { "method", "sessionId", "type", "targetId",
						"maxResults" };
				String[] value = { "list_comment", myApp.loginResult.sessionId,
						type, targetId, "100" };
				InvokeParam<PLItem> params = new InvokeParam<PLItem>(name,
						value, NewPLActivity.this);
				result_pl = params.Invoke(PLItem.class.getName());
				msg.what = result_pl.code;
				if (msg.what != 0) {
					msg.obj = result_pl.message;
				} else {
					// On success the whole result travels in obj and the handler casts it back.
					msg.obj = result_pl;
				}
				handler_list_usertrack.sendMessage(msg);
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.btn_send:
			onBtnSend();
			break;
		case R.id.face_switch_btn:
			if (!mIsFaceShow) {
				// The keyboard is hidden before the panel appears; the 80 ms sleep blocks the UI
				// thread between those two steps.
				mInputMethodManager.hideSoftInputFromWindow(
						et_msg.getWindowToken(), 0);
				try {
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mFaceRoot.setVisibility(View.VISIBLE);
				face_switch_btn.setImageResource(R.drawable.keyword);
				mIsFaceShow = true;
			} else {
				mFaceRoot.setVisibility(View.GONE);
				mInputMethodManager.showSoftInput(et_msg, 0);
				face_switch_btn.setImageResource(R.drawable.xiaolian);
				mIsFaceShow = false;
			}
			break;
		case R.id.et_msg:
			// Tapping the input always returns to the keyboard and hides the panel, then scrolls
			// to the last row after 500 ms.
			handler_pl.postDelayed(new Runnable() {
				public void run() {
					lv.smoothScrollToPosition(lv.getCount() - 1);
				}
			}, 500);
			mInputMethodManager.showSoftInput(et_msg, 0);
			face_switch_btn.setImageResource(R.drawable.xiaolian);
			mFaceRoot.setVisibility(View.GONE);
			mIsFaceShow = false;
			break;
		default:
			break;
		}
	}

	private void onBtnSend() {
		String strMsg = et_msg.getText().toString();
		// Empty text shows a toast and sends nothing; text made only of spaces passes this check.
		if (strMsg == null || strMsg.length() == 0) {
			Toast.makeText(this, "消息不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		writePinLun(strMsg);
	}

	/**
	 * Same two-step flow as writePinLun, but calls message_send with toUserId set to the logged-in
	 * user's own id; on success obj carries the sent text.
	 */
	private void doSend(final String strMsg) {

		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = strMsg;
				handler_message_before_send.sendMessage(msg);
				msg = new Message();
				String[] name = { "method", "sessionId", "toUserId", "message" };
				String[] value = { "message_send", myApp.loginResult.sessionId,
						String.valueOf(myApp.loginResult.id), strMsg };
				InvokeParam<InvokeResultSimple> params = new InvokeParam<InvokeResultSimple>(
						name, value, NewPLActivity.this);
				InvokeResult<InvokeResultSimple> result = params
						.Invoke(InvokeResultSimple.class.getName());
				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj = result.message;
				} else {
					msg.obj = strMsg;
				}
				handler_message_send.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Besides handling results it is the Handler the focus and click code post their delayed
	 * scroll tasks to.
	 */
	private Handler handler_pl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:

				break;
			default:
				Toast.makeText(NewPLActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * On code 0 the list is rebuilt with one ChatItem per PLItem, and items whose author id equals
	 * the logged-in id get send=true. For other codes only the dialog is dismissed; the message in
	 * obj is not shown.
	 */
	private Handler handler_list_usertrack = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				list.clear();
				InvokeResult<PLItem> result = (InvokeResult<PLItem>) msg.obj;
				for (int i = 0; i < result.items.size(); i++) {
					final PLItem item = result.items.get(i);
					ChatItem cItem = new ChatItem();
					cItem.photo_url = item.authorUser.ava120;
					cItem.content = item.content;
					cItem.datetime = item.createdTime;
					cItem.id = item.authorUser.id;
					if (item.authorUser.id == myApp.loginResult.id) {
						cItem.send = true;
					} else {
						cItem.send = false;
					}
					list.add(cItem);
				}
				adapter.notifyDataSetChanged();
				// Jumps to the newest comment; with an empty list the index is -1.
				lv.setSelection(list.size() - 1);
				break;
			}
		}
	};
	/**
	 * Adds the user's own text as a sent item with their avatar and an empty time, then clears the
	 * input.
	 */
	private Handler handler_message_before_send = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ChatItem item = new ChatItem();
				item.send = true;
				item.content = (String) msg.obj;
				item.photo_url = myApp.loginResult.ava120;
				item.datetime = "";
				list.add(item);
				adapter.notifyDataSetChanged();
				lv.setSelection(list.size() - 1);
				et_msg.setText("");
				break;
			}
		}
	};
	private Handler handler_message_send = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flag 2 is the value of InputMethodManager.HIDE_NOT_ALWAYS.
			imm.hideSoftInputFromWindow(et_msg.getWindowToken(), 2);
			switch (msg.what) {
			case 0:

				break;
			default:
				Toast.makeText(NewPLActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	// 初始化表情数据
	private void initFaceData() {
		// Keys are copied into a list so that an emoji can be found by its index.
		final Map<String, String> faceMap = MyApp.faceList;
		Set<String> keySet = faceMap.keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
	}

	// ViewPager
	private void initFacePage() {
		// get page data
		List<View> lv = new ArrayList<View>();
		// One grid per page, size/NUM + 1 pages; e.g. 50 emoji with NUM 20 give 50/20 + 1 = 3
		// pages.
		for (int i = 0; i < MyApp.faceList.size() / MyApp.NUM + 1; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		// The panel starts hidden; face_switch_btn shows it.
		mFaceRoot.setVisibility(View.GONE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				mCurrentPage = arg0;
			}
		});
	}

	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		// Each page is a 7-column grid whose cells come from FaceAdapter for page i.
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		// Swallows move events so the grid itself never scrolls, while taps still reach the item
		// listener.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == MyApp.NUM) {// 删除键的位置
					int selection = et_msg.getSelectionStart();// 回删
					String text = et_msg.getText().toString();
					// If the text ends with "]" at the cursor, everything from the last "[" up to
					// the cursor goes at once; otherwise one character. substring runs to the end
					// of the text, so this applies only with the cursor at the end: "hi[a]" with
					// the cursor at 5 gives text2 "]", and 2..5 is deleted, leaving "hi".
					if (selection > 0) {
						String text2 = text.substring(selection - 1);
						if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
							int start = text.lastIndexOf("[");
							int end = selection;
							et_msg.getText().delete(start, end);
						} else {
							et_msg.getText().delete(selection - 1, selection);
						}
					}
				} else {
					// E.g. page 2, position 5, NUM 20 give index 45, used for both the image name
					// and the key.
					int count = mCurrentPage * MyApp.NUM + arg2;
					// 显示表符
					Bitmap bitmap = null;
					try {
						// Loads "face/<value>@2x.png" from assets; an IOException leaves bitmap
						// null, which falls through to inserting the key as plain text.
						bitmap = ZjdUtil.getInToBitMap(getAssets().open(
								"face/"
										+ MyApp.faceList.values().toArray()[count]
												.toString() + "@2x.png"));
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						// Scales to 40x40 pixels; an 80x60 image gets widthScale 0.5 and
						// heightScale about 0.67.
						int newHeight = 40;
						int newWidth = 40;
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						// 压缩后图片的宽和高以及kB大小均会变化
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								rawWidth, rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(
								NewPLActivity.this, newBitmap);
						String emojiStr = mFaceMapKeys.get(count);
						SpannableString spannableString = new SpannableString(
								emojiStr);
						// The image covers the key from its first "[" through its first "]", and
						// the result is added at the end of the text, not at the cursor.
						spannableString.setSpan(imageSpan,
								emojiStr.indexOf('['),
								emojiStr.indexOf(']') + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						et_msg.append(spannableString);
					} else {
						// Without an image the key text goes in at the cursor, and the cursor
						// moves just past it.
						String ori = et_msg.getText().toString();
						int index = et_msg.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, mFaceMapKeys.get(count));
						et_msg.setText(stringBuilder.toString());
						et_msg.setSelection(index
								+ mFaceMapKeys.get(count).length());
					}
				}
			}
		});
		return gv;
	}

	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * For the input it switches back to the keyboard; for the chat list it hides both keyboard and
	 * panel. Returning false lets the touched view handle the event as usual.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.et_msg:
			mInputMethodManager.showSoftInput(et_msg, 0);
			face_switch_btn.setImageResource(R.drawable.xiaolian);
			mFaceRoot.setVisibility(View.GONE);
			mIsFaceShow = false;
			break;
		case R.id.lv_chat:
			mInputMethodManager.hideSoftInputFromWindow(et_msg.getWindowToken(),
					0);

			face_switch_btn.setImageResource(R.drawable.xiaolian);
			mFaceRoot.setVisibility(View.GONE);
			mIsFaceShow = false;
			break;
		default:
			break;
		}
		return false;
	}

}
