/*
 * Shows a paged list of comments for the target named by the "type" and "targetId" intent extras,
 * and lets the user post a comment or copy one. Each server call runs on a new background thread
 * through InvokeParam.Invoke and posts a Message to one of four Handlers, which change the shared
 * list and the adapter on the main thread. initList loads the first page into result_pl.
 * Pull-to-refresh merges a fresh first page by createdTime, and load-more appends the page
 * result_pl.next. A successful post triggers a refresh, and the unsent draft is kept in
 * preferences under "str_mem5".
 */
package com.alex.bc3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultSimple;
import com.alex.pl.PLAdapter;
import com.alex.pl.PLItem;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PLActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {
	private TextView tv_title,tv_info;
	private String type;
	private String targetId;
	private MyApp myApp;
	private CustomProgressDialog cpd;
	private Button btn_new_pl;
	private SharedPreferences sp;
	private XListView lv;
	private PLAdapter adapter;
	private List<PLItem> list=new ArrayList<PLItem>();
	private String strTemp;
	/**
	 * Receives the first load from initList. On code 0 it replaces the list contents with the
	 * returned items and switches between the empty-info text and the list. Any other code only
	 * dismisses the progress dialog.
	 */
	private Handler handler_list_usertrack=new Handler(){
		public void handleMessage(android.os.Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				list.clear();
				InvokeResult<PLItem> result=(InvokeResult<PLItem>)msg.obj;
				for (int i = 0; i < result.items.size(); i++) {
					PLItem item=result.items.get(i);
					list.add(item);
				}
				
				adapter.notifyDataSetChanged();
				if (list.size()==0) {
					tv_info.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
					
				}else {
					tv_info.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}
				break;
			}
		};
	};
	private EditText et_pl=null;
	/**
	 * Receives the post_comment result. On success it clears the input and runs refresh so the new
	 * comment appears. Otherwise it toasts the server message.
	 */
	private Handler handler_pl=new Handler(){
		public void handleMessage(android.os.Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				if (et_pl!=null) {
					et_pl.setText("");
				}
				// The dialog's dismiss listener already saved the posted text as the draft when
				// btn_ok dismissed it, so the draft is blanked here to keep it from reappearing
				// next time.
				sp.edit().putString("str_mem5", "").commit();
				refresh();
				break;

			default:
				Toast.makeText(PLActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * Merges a refreshed first page into the list by createdTime. A match is replaced in place and
	 * an unknown item is inserted at the front. Example: list [A(t3), B(t2)], page [C(t4), A'(t3)]
	 * gives [C, A, B] and then [C, A', B].
	 */
	private Handler handler_list_comment_refresh=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<PLItem> result=(InvokeResult<PLItem>)msg.obj;
				for (int i = 0; i < result.items.size(); i++) {
					PLItem itemNew=result.items.get(i);
					boolean bExist=false;
					int index=0;
					for (int j = 0; j < list.size(); j++) {
						PLItem itemExist=list.get(j);
						if (itemNew.createdTime.compareTo(itemExist.createdTime)==0) {
							bExist=true;
							index=j;
							break;
						}
					}
					if (!bExist) {
						list.add(0, itemNew);
					}else {
						list.remove(index);
						list.add(index, itemNew);
					}
				}
			
				adapter.notifyDataSetChanged();
				// Called on both success and failure so the pull header stops spinning either way.
				onLoad(lv);
				if (list.size()==0) {
					tv_info.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
					
				}else {
					tv_info.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}
				break;

			default:
				onLoad(lv);
				Toast.makeText(PLActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pl);
		// These two extras identify what is being commented on and are sent with every list and
		// post request.
		type=getIntent().getStringExtra("type");
		targetId=getIntent().getStringExtra("targetId");
		Log.e("PL", type+" && "+targetId);
		initView();
	}

	private void initView() {
		myApp=(MyApp)getApplication();
		cpd=CustomProgressDialog.createDialog(this);
		sp=getSharedPreferences("bc3.ini", MODE_PRIVATE);
		str_mem5=sp.getString("str_mem5", "");
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("评论");
		tv_info=(TextView)findViewById(R.id.tv_info);
		btn_new_pl=(Button)findViewById(R.id.btn_new_pl);
		btn_new_pl.setOnClickListener(this);
		if (myApp.face!=null) {
			tv_title.setTypeface(myApp.face);
			btn_new_pl.setTypeface(myApp.face);
			tv_info.setTypeface(myApp.face);
		}
		((RelativeLayout)findViewById(R.id.rl_back)).setOnClickListener(this);
		lv=(XListView)findViewById(R.id.lv);
		// Load-more starts enabled, and loadMore turns it off once the last page has been fetched.
		lv.setPullLoadEnable(true);
		adapter=new PLAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setXListViewListener(this);
		initList();
	}
	/**
	 * Shows a small dialog whose copy button puts the comment's content on the clipboard and then
	 * closes the dialog.
	 */
	protected void onCopy(final PLItem item) {
		final AlertDialog dlg=new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window win=dlg.getWindow();
		win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		win.setContentView(R.layout.dialog_copy);
		Button btn_copy=(Button)win.findViewById(R.id.btn_copy);
		btn_copy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClipboardManager c = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
				c.setText(item.content);
				dlg.dismiss();
			}
		});
	}
	/**
	 * Shows the progress dialog, which handler_list_usertrack dismisses, and requests the first 10
	 * comments.
	 */
	private void initList(){
		cpd.show();
		new Thread(){
			@Override
			public void run() {
				Message msg=new Message();
				String[] name;
				String[] value;
				name =new String[]{"method","sessionId","type","targetId","maxResults"};
				value=new String[]{"list_comment",myApp.loginResult.sessionId,type,targetId,"10"};
				// Stored even when the call fails, because loadMore reads pageNo, pageCount and
				// next from this field.
				result_pl=new InvokeParam<PLItem>(name, value,PLActivity.this).Invoke(PLItem.class.getName());
				msg.what=result_pl.code;
				if (msg.what!=0) {
					msg.obj=result_pl.message;
				}else {
					msg.obj=result_pl;
				}
				handler_list_usertrack.sendMessage(msg);
			}
		}.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			this.onBackPressed();
			break;
		case R.id.btn_new_pl://发布评论
			onPL();
			break;
		}
	}
	private String str_mem5;
	/**
	 * Opens the input dialog prefilled with the saved draft. Closing it any way stores the current
	 * text back as the draft, so nothing typed is lost.
	 */
	private void onPL() {
		final AlertDialog dlg_pl=new AlertDialog.Builder(this).create();
		dlg_pl.setCanceledOnTouchOutside(true);
		dlg_pl.show();
		Window win=dlg_pl.getWindow();
		// Clearing this flag lets the soft keyboard appear for the EditText inside the custom
		// dialog content.
		win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		win.setContentView(R.layout.dialog_input_pl);
		Button btn_ok=(Button)win.findViewById(R.id.btn_ok);
		et_pl=(EditText)win.findViewById(R.id.et_pl);
		str_mem5=sp.getString("str_mem5", "");
		et_pl.setText(str_mem5);
		dlg_pl.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				sp.edit().putString("str_mem5", et_pl.getText().toString()).commit();
			}
		});
		if (myApp.face!=null) {
			et_pl.setTypeface(myApp.face);
			btn_ok.setTypeface(myApp.face);
		}
		ImageButton btn_close=(ImageButton)win.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg_pl.dismiss();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String strContent=et_pl.getText().toString();
				// Empty input only shows a toast and leaves the dialog open.
				if (strContent.length()==0) {
					Toast.makeText(PLActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
				}else {
					dlg_pl.dismiss();
					new Thread(){
						@Override
						public void run() {
							Message msg=new Message();
							String[] name;
							String[] value;
							name =new String[]{"method","sessionId","c.type","c.targetId","c.authorId","c.content"};
							// The author id is formatted as a decimal string because every request
							// value is passed as a String.
							value=new String[]{"post_comment",myApp.loginResult.sessionId,type,targetId,String.format("%d", myApp.loginResult.id),strContent};
							InvokeResult<InvokeResultSimple> result=new InvokeParam<InvokeResultSimple>(name, value,PLActivity.this).Invoke(InvokeResultSimple.class.getName());
							msg.what=result.code;
							if (msg.what!=0) {
								msg.obj=result.message;
							}else {
								// handler_pl's success branch does not read msg.obj, so this text
								// is not displayed.
								msg.obj="评论成功";
							}
							handler_pl.sendMessage(msg);
						}
					}.start();
				}
			
			}
		});
	}
	@Override
	public void onRefresh(XListView view) {
		refresh();
	}
	@Override
	public void onLoadMore(XListView view) {
		loadMore();
	}
	/**
	 * Sends the same request as initList but without the progress dialog and without updating
	 * result_pl. The result is merged by handler_list_comment_refresh rather than replacing the
	 * list.
	 */
	private void refresh() {
		new Thread(){
			@Override
			public void run() {
				Message msg=new Message();
				String[] name;
				String[] value;
				name =new String[]{"method","sessionId","type","targetId","maxResults"};
				value=new String[]{"list_comment",myApp.loginResult.sessionId,type,targetId,"10"};
				InvokeResult<PLItem> result=new InvokeParam<PLItem>(name, value,PLActivity.this).Invoke(PLItem.class.getName());
				msg.what=result.code;
				if (msg.what!=0) {
					msg.obj=result.message;
				}else {
					msg.obj=result;
				}
				handler_list_comment_refresh.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Ends both the refresh and the load-more animations and stamps the time as hour, 点, minute, 分
	 * without zero padding, so 9:05 becomes "9点5分".
	 */
	protected void onLoad(XListView view) {
		Date dt=new Date();
		String refreshTime=dt.getHours()+"点"+dt.getMinutes()+"分";
		view.stopRefresh();
		view.stopLoadMore();
		view.setRefreshTime(refreshTime);
	}
	InvokeResult<PLItem> result_pl=null;
	/**
	 * Appends a loaded page to the end of the list without checking for duplicates. A failure
	 * stops the footer and shows the server message.
	 */
	private Handler result_pl_load=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<PLItem> result=(InvokeResult<PLItem>)msg.obj;
				for (int i = 0; i < result.items.size(); i++) {
					PLItem itemNew=result.items.get(i);
					list.add(itemNew);
				}
				adapter.notifyDataSetChanged();
				onLoad(lv);
				if (list.size()==0) {
					tv_info.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
					
				}else {
					tv_info.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}
				break;

			default:
				onLoad(lv);
				Toast.makeText(PLActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private void loadMore() {
		// When the last fetched page is the final one, for example pageNo 3 of pageCount 3, no
		// request is made. The footer is stopped and load-more is disabled.
		if (result_pl!=null&&result_pl.pageCount==result_pl.pageNo) {
			onLoad(lv);
			lv.setPullLoadEnable(false);
		}else {
			new Thread(){
				@Override
				public void run() {
					Message msg=new Message();
					String[] name;
					String[] value;
					name =new String[]{"method","sessionId","type","targetId","maxResults","pageNo"};
					value=new String[]{"list_comment",myApp.loginResult.sessionId,type,targetId,"10",Integer.toString(result_pl.next)};
					// On success, overwrites result_pl so the next loadMore asks for the page after this one
					// and sees the new page count.
					InvokeResult<PLItem> result=new InvokeParam<PLItem>(name, value,PLActivity.this).Invoke(PLItem.class.getName());
					msg.what=result.code;
					if (msg.what!=0) {
						msg.obj=result.message;
					}else {
						result_pl=result;
						msg.obj=result;
					}
					result_pl_load.sendMessage(msg);
				}
			}.start();
		}
	}
	@Override
	public void onBackPressed() {
		// The caller always gets OK when leaving through back.
		setResult(RESULT_OK, null);
		super.onBackPressed();
	}
}
