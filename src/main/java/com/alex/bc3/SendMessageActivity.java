/*
 * Runs a one-to-one chat screen: initView reads userid, nickname and photo_url from the intent
 * extras, then initList loads the conversation on a worker thread and fills the shared list on the
 * UI thread. Sending adds the text to the list at once through handler_message_before_send, then
 * calls message_send on a worker thread and reports a failure through handler_message_send. A
 * panel of face grids takes turns with the soft keyboard, tracked by mIsFaceShow. Picking a face
 * adds its bracketed key to the input, drawn as a 40x40 image when its asset loads.
 */
package com.alex.bc3;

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
import android.view.ViewGroup;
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
import com.alex.ui.CirclePageIndicator;
import com.alex.util.ZjdUtil;
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResult;
import com.alex.v2.entity.ItemMessageNews;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SendMessageActivity extends BaseActivity implements
		View.OnClickListener,View.OnTouchListener {
	private ListView lv;
	/**
	 * Backs the chat adapter; it is changed only on the UI thread, by initList's runOnUiThread
	 * block and by handler_message_before_send.
	 */
	private List<ChatItem> list=new ArrayList<ChatItem>();
	private ListViewChatAdapter adapter;
	private CustomProgressDialog cpd;
	
	private String userid,nickname,photo_url;
	private MyApp myApp;
	private TextView tv_title;
	private EditText et_msg;
	
	/**
	 * Keys of MyApp.faceList in that map's iteration order; getGridView indexes these and
	 * faceList.values().toArray() with the same count, so both must follow one iteration order.
	 */
	private ArrayList<String> mFaceMapKeys;// 表情集合

	private ViewPager mFaceViewPager;// 可横向滑动的表情部分
	private LinearLayout mFaceRoot;// 表情根控件
	private ImageButton face_switch_btn;// 点击此按钮切换键盘和表情键盘

	/**
	 * Set by the indicator's page listener; getGridView uses it to turn a grid position into a
	 * face index.
	 */
	private int mCurrentPage = 0;// 当前表情页
	/**
	 * True while the face panel is shown; the face button, the back-key listener, the input click
	 * and onTouch all read or reset it.
	 */
	private boolean mIsFaceShow = false;// 点击表情按钮，用于区分显示键盘还是表情键盘

	// 软键盘管理类
	private InputMethodManager mInputMethodManager;
	// 窗口管理类
	private WindowManager.LayoutParams mWindowNanagerParams;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_message);
		// 获取软键盘管理类
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 获取当前窗口设置
		mWindowNanagerParams = getWindow().getAttributes();
		// initFacePage needs mFaceViewPager and mFaceRoot, which initView looks up, so this order
		// must stay.
		initView();
		initFaceData();
		initFacePage();
	}

	private void initView() {
		myApp=(MyApp) getApplication();
		cpd = CustomProgressDialog.createDialog(this);
		Bundle bd=getIntent().getExtras();
		userid=bd.getString("userid");
		nickname=bd.getString("nickname");
		photo_url=bd.getString("photo_url");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(nickname);

		et_msg = (EditText) findViewById(R.id.et_msg);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);// 表情父布局
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		face_switch_btn = (ImageButton) findViewById(R.id.face_switch_btn);
		face_switch_btn.setOnClickListener(this);
		
		et_msg.setOnClickListener(this);
		et_msg.setOnKeyListener(new View.OnKeyListener() {
			// 按返回键时关闭表情界面
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Back is consumed only when the panel is open or softInputMode equals
					// SOFT_INPUT_STATE_VISIBLE; otherwise false lets the normal back handling
					// close the screen.
					if (mWindowNanagerParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
							|| mIsFaceShow) {
						// 关闭表情界面
						mFaceRoot.setVisibility(View.GONE);
						mIsFaceShow = false;
						return true;
					}
				}

				return false;
			}

		});
		et_msg.requestFocus();
		et_msg.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Scrolls to the newest message half a second after the input gains focus.
					handler_pl.postDelayed(new Runnable() {

						@Override
						public void run() {
							lv.smoothScrollToPosition(lv.getCount()-1);
						}
					}, 500);
					
				}
			}
		});
		if(myApp.face!=null){
			tv_title.setTypeface(myApp.face);
			et_msg.setTypeface(myApp.face);
			
			Button btn_send=(Button) findViewById(R.id.btn_send);
			btn_send.setTypeface(myApp.face);
		}
		
		RelativeLayout rl_back=(RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		
		lv=(ListView) findViewById(R.id.lv_chat);
		adapter=new ListViewChatAdapter(this, list);
		lv.setAdapter(adapter);
		
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			 public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The adapter is built on this same list, so a list position is the row index; the
				// long press copies that message's text and consumes the event.
				final ChatItem item=list.get(position);
				
				CommonFunction.onCopy(SendMessageActivity.this, item.content);
				
				return true;
		     }

		});
		
		Button btn_send=(Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		initList();
		
	}
	private void initList(){
		// Shown here and dismissed on the UI thread once the server reply arrives, whether it
		// succeeded or not.
		cpd.show();
		new Thread() {
			public void run() {

				BCInvoke bi = new BCInvoke(SendMessageActivity.this);
				bi.clearParam();
				bi.setParam("method", "message_news");
				bi.setParam("sessionId", myApp.loginResult.sessionId);
				
				bi.setParam("fromId",userid);
				final BCResult<ItemMessageNews> result = bi
						.invoke(ItemMessageNews.class);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (cpd.isShowing()) {
							cpd.dismiss();
						}
						// A nonzero code only shows the server message and keeps the current list;
						// a null item on success also leaves the list unchanged.
						if (result.code != 0) {
							Toast.makeText(SendMessageActivity.this,
									result.message, Toast.LENGTH_SHORT).show();
							

						} else {
							if (result.item != null) {
								// Cleared first, so a reload replaces the conversation instead of
								// adding to it.
								list.clear();
								for (ItemMessageNews.Define item : result.item.list) {
									// box 0 marks a received message, shown with the peer's photo;
									// any other value is a sent one, shown with the user's ava80
									// avatar.
									if(item.box==0){
										ChatItem ci=new ChatItem();
										ci.send=false;
										ci.content=item.content;
										ci.photo_url=photo_url;
										ci.datetime=item.created;
										list.add(ci);
									}else{
										ChatItem ci=new ChatItem();
										ci.send=true;
										ci.content=item.content;
										ci.photo_url=myApp.loginResult.ava80;
										ci.datetime=item.created;
										list.add(ci);
									}
								}
								adapter.notifyDataSetChanged();
								lv.setSelection(list.size()-1);
								
							} 

						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.btn_send:// 发送
			onBtnSend();
			break;
		case R.id.face_switch_btn:// 表情按钮
			// Opening the panel hides the keyboard and pauses the UI thread for 80 ms before
			// showing the grids; the button icon then switches to the keyboard image, and back to
			// xiaolian when the panel closes.
			if (!mIsFaceShow) {
				// 隐藏键盘
				mInputMethodManager.hideSoftInputFromWindow(
						et_msg.getWindowToken(), 0);
				try {
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 显示表情界面
				mFaceRoot.setVisibility(View.VISIBLE);

				face_switch_btn.setImageResource(R.drawable.keyword);
				mIsFaceShow = true;

			} else {
				mFaceRoot.setVisibility(View.GONE);
				// 显示软键盘
				mInputMethodManager.showSoftInput(et_msg, 0);
				face_switch_btn.setImageResource(R.drawable.xiaolian);
				mIsFaceShow = false;
			}
			break;
		case R.id.et_msg:
			
			// Tapping the input always closes the panel, shows the keyboard and scrolls to the
			// last message after 500 ms.
			handler_pl.postDelayed(new Runnable() {

				@Override
				public void run() {
					lv.smoothScrollToPosition(lv.getCount()-1);
				}
			}, 500);
			mInputMethodManager.showSoftInput(et_msg, 0);
			face_switch_btn.setImageResource(R.drawable.xiaolian);
			mFaceRoot.setVisibility(View.GONE);
			// 输入框点击时，隐藏表情界面
			mIsFaceShow = false;
			break;
		}
	}

	// 发送信息
	private void onBtnSend() {
		String strMsg = et_msg.getText().toString();
		// Only an empty string is rejected; text made only of spaces is still sent.
		if (strMsg == null || strMsg.length() == 0) {
			Toast.makeText(SendMessageActivity.this, "消息不能为空",
					Toast.LENGTH_SHORT).show();
			return;

		}
		doSend(strMsg);
	}
	private Handler handler_pl=new Handler();
	/**
	 * Created on the UI thread, so this handler runs there; what 0 adds the outgoing text with the
	 * ava120 avatar and an empty time, then clears the input.
	 */
	private Handler handler_message_before_send=new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ChatItem item=new ChatItem();
				item.send=true;
				item.content=(String) msg.obj;
				item.photo_url=myApp.loginResult.ava120;
				item.datetime="";
				list.add(item);
				adapter.notifyDataSetChanged();
				lv.setSelection(list.size()-1);
				et_msg.setText("");
				break;
			}
		}
		
	};
	
/**
 * The message goes into the list before the server call, so it stays shown even when sending
 * fails; the failure is only reported by a toast.
 */
private void doSend(final String strMsg){
	new Thread() {
		public void run() {
			android.os.Message msg=new android.os.Message();
			msg.what=0;
			msg.obj=strMsg;
			handler_message_before_send.sendMessage(msg);
			
			android.os.Message msg_r=new android.os.Message();
			String[] name = { "method", "sessionId", "toUserId","message"};
			String[] value = { "message_send", myApp.loginResult.sessionId, userid, strMsg};

			InvokeResult<InvokeResultSimple> result = new InvokeParam<InvokeResultSimple>(
					name, value, SendMessageActivity.this)
					.Invoke(InvokeResultSimple.class.getName());
			// The server code becomes msg.what; obj carries the server message on failure and the
			// sent text on success.
			msg_r.what=result.code;
			if (msg_r.what != 0) {
				msg_r.obj=result.message;
				
			} else {
				msg_r.obj=strMsg;
			}
			handler_message_send.sendMessage(msg_r);
		}
	}.start();
}	
/**
 * Always hides the keyboard and scrolls to the end; only a nonzero what shows a toast with the
 * server message.
 */
private Handler handler_message_send=new Handler(){
	public void handleMessage(Message msg) {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_msg.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
		lv.smoothScrollToPosition(lv.getCount()-1);
		switch (msg.what) {
		case 0:
			break;

		default:
			Toast.makeText(SendMessageActivity.this,(String) msg.obj,Toast.LENGTH_SHORT).show();
			break;
		}
	}
};

	// 初始化表情列表
	private void initFaceData() {
		Map<String, String> faceMap = MyApp.faceList;
		Set<String> keySet = faceMap.keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
	}

	// 初始化表情页
	private void initFacePage() {
		List<View> lv = new ArrayList<View>();// 表情页界面集合

		// One page per NUM faces plus one: for example 45 faces with NUM 20 give 45 / 20 + 1 = 3
		// pages.
		for (int i = 0; i < MyApp.faceList.size() / MyApp.NUM + 1; i++) {
			lv.add(getGridView(i));
		}
		// 实例化表情页adapter
		FacePageAdeapter adapter1 = new FacePageAdeapter(lv);
		// 绑定表情适配器
		mFaceViewPager.setAdapter(adapter1);
		// 设置当前项
		mFaceViewPager.setCurrentItem(mCurrentPage);

		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);
		// 用于通知底部表情下小点点显示
		adapter1.notifyDataSetChanged();
		// The panel starts hidden; the face button makes it visible.
		mFaceRoot.setVisibility(View.GONE);
		// 滑动事件
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// 记录当前页
				mCurrentPage = arg0;

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	// 创建表情页
	private GridView getGridView(final int i) {
		GridView gv = new GridView(this);
		gv.setNumColumns(7);

		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(SendMessageActivity.this, i));
		// Drags inside a grid are swallowed so it does not scroll, while taps still reach the item
		// listener.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long arg3) {
				// Position NUM is the delete cell. The test compares the whole text after
				// selection - 1 with "]", so it matches only when the cursor sits right after a
				// final ']'. Then everything from the last '[' up to the cursor is removed:
				// "hi[smile]" with the cursor at 9 becomes "hi". Otherwise one character before
				// the cursor is deleted.
				if (pos == MyApp.NUM) {// 如果点击了最后一个回退按钮,则删除前一个字符或表情
					int selection = et_msg.getSelectionStart();
					String text = et_msg.getText().toString();
					if (selection > 0) {
						String text2 = text.substring(selection - 1);
						if ("]".equals(text2)) {
							int start = text.lastIndexOf("[");
							int end = selection;
							// 没有对应的"["时只删除一个字符
							if (start < 0) {
								start = selection - 1;
							}
							et_msg.getText().delete(start, end);
							return;
						}
						et_msg.getText().delete(selection - 1, selection);
					}
				} else {// 如果不是,则显示表情到输入框
					// Face index across all pages: page 1, NUM 20 and pos 3 give 1 * 20 + 3 = 23.
					int count = mCurrentPage * MyApp.NUM + pos;
                    Bitmap bitmap = null;
					try {
						// Loads "face/" + the face value + "@2x.png" from assets; an IOException
						// leaves bitmap null and falls through to plain text.
						bitmap = ZjdUtil.getInToBitMap(getAssets().open("face/"+MyApp.faceList.values().toArray()[count].toString()+"@2x.png"));
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						int newHeight = 40;
						int newWidth = 40;
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						// 创建一个新的Bitmap对象
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								rawWidth, rawHeigh, matrix, true);

						ImageSpan imageSpan = new ImageSpan(
								SendMessageActivity.this, newBitmap);
						String emojiStr = mFaceMapKeys.get(count);
						SpannableString spannableString = new SpannableString(
								emojiStr);
						// The span covers the key from its first '[' to its first ']', so the
						// stored text keeps the key and only its display becomes the image; it is
						// appended at the end, not at the cursor.
						spannableString.setSpan(imageSpan,
								emojiStr.indexOf('['),
								emojiStr.indexOf(']') + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						et_msg.append(spannableString);
					} else {
						// Without an image the key is inserted as text at the cursor, and the
						// cursor moves after it; rebuilding from toString() turns faces already in
						// the field back into key text.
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

	// 防止乱滚动
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_MOVE is consumed; down and up events still go to the grid.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.et_msg:
			mInputMethodManager.showSoftInput(et_msg, 0);
			face_switch_btn.setImageResource(R.drawable.xiaolian);
			mFaceRoot.setVisibility(View.GONE);
			// 隐藏表情界面
			mIsFaceShow = false;
			break;
		case R.id.lv_chat:
			mInputMethodManager.hideSoftInputFromWindow(
					et_msg.getWindowToken(), 0);
			face_switch_btn.setImageResource(R.drawable.xiaolian);
			mFaceRoot.setVisibility(View.GONE);
			// 隐藏表情界面
			mIsFaceShow = false;
			break;
		}
		return false;
	}
}
