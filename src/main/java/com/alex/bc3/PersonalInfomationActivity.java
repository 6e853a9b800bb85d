/*
 * Collects a user's avatar, nickname, school and gender, submits them to the server, and then
 * opens the main screen. The avatar comes from a camera shot or a gallery pick. The system crop
 * activity writes it to a timestamped file under FILE_SAVEPATH, and update_photo then uploads it
 * as Base64 on a background thread. handler_update_photo copies the returned avatar URLs into
 * myApp.loginResult. onBtnOK refuses to submit until hasPhoto is set, then updates the profile and
 * logs in again with the mobile and password from the launching Intent. Both handlers run on the
 * main thread and dismiss the shared progress dialog cpd.
 */
package com.alex.bc3;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.api.MD5Helper;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultBasic;
import com.alex.entity.InvokeResultString;
import com.alex.entity.LoginParam;
import com.alex.entity.TaInfoItem;
import com.alex.entity.UpdateParam;
import com.alex.entity.UpdateResult;
import com.alex.view.RemoteImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PersonalInfomationActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request code for SelectSchoolActivity2; its "school" extra becomes btn_school's text, which
	 * onBtnOK later reads as the school name.
	 */
	private static final int INTENT_SCHOOL=2;
	private TextView tv_title;
	private Button btn_ok;
	private Button btn_school;
	private MyApp myApp;
	private CustomProgressDialog cpd;
	/**
	 * Taken from the launching Intent and kept only so onBtnOK can log in again after the profile
	 * update succeeds.
	 */
	private String mobile;
	private String password;
	/**
	 * Receives the outcome of onBtnOK's worker thread; what 0 shows the message and leaves through
	 * redirect, while -1 only shows the server's message so the form stays editable.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(PersonalInfomationActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				redirect();
				break;
			case -1:
				Toast.makeText(PersonalInfomationActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(PersonalInfomationActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Either myApp.Version opens MainActivity. finish() keeps Back from returning to this form.
	 */
	private void redirect()
	{
		Intent i;
		if(myApp.Version==1)
			i=new Intent(this,MainActivity.class);
		else
			i=new Intent(this,MainActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_infomation);
		mobile = this.getIntent().getStringExtra("mobile");
		password = this.getIntent().getStringExtra("password");
		// The save directory is on external storage when it is mounted, otherwise under the app's
		// private files directory; every image path in this class is built from it.
		if(externalMemoryAvailable()){
			FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/BC3/";
		}else{
			FILE_SAVEPATH=getFilesDir().getPath()+"/BC3/";
			Toast.makeText(this, "\u6ca1\u6709\u627e\u5230\u5916\u7f6e\u5b58\u50a8\uff0c\u5c06\u5c1d\u8bd5\u4f7f\u7528\u5185\u7f6e\u5b58\u50a8\u3002", Toast.LENGTH_SHORT).show();
		}
		// mkdir creates only the last path segment, so the parent directory must already exist;
		// any exception is logged and onCreate carries on.
		File f=new File(FILE_SAVEPATH);
		if(!f.exists()){
			try{
				f.mkdir();
				chmod("777",FILE_SAVEPATH);
				Log.e("PATH","f.mkdir() ok");
			}catch(Exception e){
				Log.e("PATH",e.getMessage());
				e.printStackTrace();
			}
		}
		Log.e("PATH2",FILE_SAVEPATH);
		initView();
	}
	
	/**
	 * Returns true only for the exact MEDIA_MOUNTED state, so read-only media counts as
	 * unavailable.
	 */
	public boolean externalMemoryAvailable() {  
		return android.os.Environment.getExternalStorageState().equals(  
	  	android.os.Environment.MEDIA_MOUNTED);  
	} 
	/**
	 * Runs chmod as a separate process through Runtime.exec without waiting for it; an IOException
	 * is only printed.
	 */
	private void chmod(String permission, String path) { 
		try { 
			  String command = "chmod "+permission+" "+path; 
			  Runtime runtime = Runtime.getRuntime(); 
			  runtime.exec(command); 
			 } catch (IOException e) { 
			  e.printStackTrace(); 
			 } 

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}


	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.title_wsgrxx);

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		
		btn_school=(Button)findViewById(R.id.btn_school);
		btn_school.setOnClickListener(this);

		((RelativeLayout) findViewById(R.id.rl_back))
				.setOnClickListener(this);
		
		// myApp and cpd must be assigned before initPop reads myApp.face and before either handler
		// dismisses cpd.
		myApp=(MyApp)getApplication();
		cpd = CustomProgressDialog.createDialog(this);
		
		iv_photo=(RemoteImageView)findViewById(R.id.iv_photo);
		iv_photo.setOnClickListener(this);
		
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			((Button) findViewById(R.id.btn_ok)).setTypeface(myApp.face);
			((Button) findViewById(R.id.btn_school)).setTypeface(myApp.face);
			((EditText) findViewById(R.id.et_nickname)).setTypeface(myApp.face);
		}
		
		initPop();
	}
	
	/**
	 * Builds the avatar source popup once; its two buttons route back to onClick as btn_1 (camera)
	 * and btn_2 (gallery).
	 */
	private void initPop() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.select_image_menu, null);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		pop.setBackgroundDrawable(new BitmapDrawable());
		// Outside-touchable plus focusable lets a tap outside the popup or the Back key close it.
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.popwin_anim_style);

		((Button) view.findViewById(R.id.btn_1)).setOnClickListener(this);
		((Button) view.findViewById(R.id.btn_2)).setOnClickListener(this);
		
		if (myApp.face != null) {
			((Button) view.findViewById(R.id.btn_1)).setTypeface(myApp.face);
			((Button) view.findViewById(R.id.btn_2)).setTypeface(myApp.face);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_1://拍照
			onBtnPaizhao();
			break;
		case R.id.btn_2://从相册中获取
			onBtnSelectImage();
			break;
		case R.id.rl_back:
			this.onBackPressed();
			break;
		case R.id.iv_photo:
			// Tapping the photo toggles the popup, which is anchored to the bottom of the window.
			if (pop.isShowing())
				pop.dismiss();
			else
				pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,
						0);
			break;
		case R.id.btn_ok:
			onBtnOK();
			break;
		case R.id.btn_school:
			Intent intents=new Intent(this,SelectSchoolActivity2.class);
			startActivityForResult(intents, INTENT_SCHOOL);
			break;
		}
	}
	private void onBtnPaizhao()
	{
		if (pop.isShowing())
			pop.dismiss();
		// The camera writes the full image to temp.jpg under FILE_SAVEPATH; onActivityResult crops
		// that same file because the camera may return no data.
		Intent i=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(FILE_SAVEPATH,"temp.jpg")));
		startActivityForResult(i, INTENT_PHOTO);
	}
	
	private void onBtnSelectImage()
	{
		if (pop.isShowing())
			pop.dismiss();
		// Gallery pick; the chosen content URI comes back in data.getData() under INTENT_PICKIMG.
		Intent i=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		i.setType("image/*");
		i.putExtra("return-data", true);
		startActivityForResult(i, INTENT_PICKIMG);
	}
	
	
	private void onBtnOK()
	{
		String nickname=((EditText) findViewById(R.id.et_nickname)).getText().toString();
		String school=btn_school.getText().toString();
		
		// Checks run in order: photo, nickname, school, gender. Only the first failing check shows
		// its toast and stops the submit.
		if(!hasPhoto)
		{
			Toast.makeText(this, "\u8bf7\u9009\u62e9\u5934\u50cf", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(nickname.length()==0)
		{
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u6635\u79f0", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(school.length()==0)
		{
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u5b66\u6821\u540d\u79f0", Toast.LENGTH_SHORT).show();
			return;
		}
		
		boolean b_m=((RadioButton)findViewById(R.id.rb_m)).isChecked();
		boolean b_f=((RadioButton)findViewById(R.id.rb_f)).isChecked();
		if(!b_m&&!b_f){
			Toast.makeText(this, "\u8bf7\u9009\u62e9\u6027\u522b", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// gendar is 0 when rb_m is checked and 1 otherwise; the check above guarantees that
		// "otherwise" means rb_f is checked.
		final int gendar=!((RadioButton)findViewById(R.id.rb_m)).isChecked()?1:0;
		cpd.setMessage("\u52aa\u529b\u8fdb\u884c\u4e2d...");
		cpd.show();
		
		// Network calls run off the main thread; the outcome reaches the UI only through handler.
		new Thread() {
			public void run() {
				UpdateParam param = new UpdateParam(myApp.loginResult.sessionId,gendar,nickname,school,PersonalInfomationActivity.this);
				UpdateResult result = param.Invoke();
				
				Message msg = new Message();
				if (result.code != 0) {
					msg.what = -1;
					msg.obj = result.message;
					handler.sendMessage(msg);

				} else {
					// 完善信息成功，进入主页
					msg.what = 0;
					msg.obj = result.message;

					// After a successful update, the login is repeated with the MD5 of the stored
					// password and replaces myApp.loginResult. Later screens then see the new
					// nickname and school, which also build the welcome text sent with what 0.
					LoginParam param2 = new LoginParam(mobile, MD5Helper.MD5(password), PersonalInfomationActivity.this);
					myApp.loginResult = param2.Invoke();
					if (myApp.loginResult.code != 0) {
						// A failed re-login reuses the same Message as what -1 with the login's
						// message, so the user stays on this form.
						msg.what = -1;
						msg.obj = myApp.loginResult.message;
						handler.sendMessage(msg);
					} else {
						msg.what = 0;
						msg.obj = "\u6b22\u8fce\u6765\u81ea"+myApp.loginResult.school+"\u7684"+myApp.loginResult.nickname;
						handler.sendMessage(msg);
					}
				}
			}
		}.start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// With EXTRA_OUTPUT set, the camera can return without data. INTENT_PHOTO is handled
		// here, with or without data, by cropping temp.jpg.
		if(data==null||requestCode==INTENT_PHOTO)
		{
			if(requestCode!=INTENT_PHOTO||resultCode!=RESULT_OK){
				return;
			}
			else
			{
				String srcpath=FILE_SAVEPATH+"/temp.jpg";
				
				// The crop target is named bc3_yyyyMMddHHmmss.jpg; two crops within the same
				// second reuse the same file name.
				SimpleDateFormat dtf = new SimpleDateFormat("yyyyMMddHHmmss");    
				Date curDate = new Date(System.currentTimeMillis());  
				String timeStamp = dtf.format(curDate);  
																
				String cropFileName="bc3_"+timeStamp+".jpg";
				// protraitPath is kept in a field because the crop result arrives in a later
				// onActivityResult call that reads this file.
				protraitPath=FILE_SAVEPATH+cropFileName;
				protraitFile = new File(protraitPath);
				
				origUri=Uri.fromFile(new File(srcpath));
				cropUri=Uri.fromFile(protraitFile);
				
				startActionCrop(origUri, cropUri);
			}
		}
		
		// After the camera branch starts the crop, requestCode 7 matches none of these branches,
		// so nothing further happens for it here.
		if(requestCode==INTENT_SCHOOL){
			String school=data.getStringExtra("school");
			btn_school.setText(school);
		}else if(requestCode==INTENT_PICKIMG){
			// Resolves the gallery content URI to a file path through the DATA column, so the crop
			// gets a file URI; without a path the content URI itself is cropped.
			Uri uri=data.getData();
			String[] proj={MediaStore.Images.Media.DATA};
			Cursor cursor=this.getContentResolver().query(uri, proj, null, null, null);
			String srcpath=null;
			if(cursor!=null){
				if(cursor.moveToFirst()){
					int index=cursor.getColumnIndex(proj[0]);
					srcpath=cursor.getString(index);
				}
				cursor.close();
			}
			
			SimpleDateFormat dtf = new SimpleDateFormat("yyyyMMddHHmmss");    
			Date curDate = new Date(System.currentTimeMillis());  
			String timeStamp = dtf.format(curDate);  
															
			String cropFileName="bc3_"+timeStamp+".jpg";
			protraitPath=FILE_SAVEPATH+cropFileName;
			protraitFile = new File(protraitPath);
			
			// When the cursor yields no DATA path, the crop falls back to the original content
			// URI.
			origUri=srcpath!=null?Uri.fromFile(new File(srcpath)):uri;
			cropUri=Uri.fromFile(protraitFile);
			
			startActionCrop(origUri, cropUri);
		}else if(requestCode ==REQUEST_CODE_GETIMAGE_BYCROP) {
			try {
				// Reads the whole cropped file into a buffer sized by available() and sends it
				// Base64-encoded to update_photo.
				FileInputStream fis=new FileInputStream(protraitPath);
				byte[] buf=new byte[fis.available()];
				fis.read(buf);
				fis.close();
				String strContent=Base64.encodeToString(buf,Base64.DEFAULT);
				update_photo(strContent);
				// hasPhoto is set as soon as the upload thread starts, before the server has
				// answered.
				hasPhoto=true;
			} catch (FileNotFoundException e) {
				Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} catch (IOException e) {
				Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}			
		}
	}
	
	/* 拍照的照片存储位置 */
	private String FILE_SAVEPATH;
	private PopupWindow pop;
	private RemoteImageView iv_photo;
	
	// 用来标识请求照相功能的activity
	private static final int INTENT_PHOTO= 7;
	// 用来标识请求gallery的activity
	private static final int INTENT_PICKIMG= 6;
	// 用来标识请求裁剪图片后的activity
	private static final int REQUEST_CODE_GETIMAGE_BYCROP = 3;


	// 头像文件
	private String protraitPath;
	/**
	 * origUri and cropUri hold the crop's source and destination between startActionCrop and the
	 * crop result.
	 */
	private Uri origUri;//原始Uri
	private Uri cropUri;//裁剪后Uri
	private File protraitFile;//头像文件
	private boolean hasPhoto=false;

	/**
	 * 打开截图界面
	 */
	private void startActionCrop(Uri data, Uri output) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");// 设置数据源
		intent.putExtra("output", output);// 设置输出
		intent.putExtra("crop", "true");
		intent.putExtra("aectX", 1);// 裁剪框比例
		intent.putExtra("aectY", 1);
		intent.putExtra("outputX", 200);// 输出图片大小
		intent.putExtra("outputY", 200);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCROP);
	}
	
	/**
	 * On what 0 the message carries an UpdateResult. Its ava80 URL is shown at once, and all three
	 * sizes are stored in myApp.loginResult for other screens; any other code shows msg.obj as
	 * text.
	 */
	private Handler handler_update_photo=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if(cpd.isShowing())
				cpd.dismiss();
			switch(msg.what)
			{
			case 0:
				UpdateResult ur=(UpdateResult)msg.obj;
				iv_photo.setImageUrl(ur.ava80);
				
				myApp.loginResult.ava120=ur.ava120;
				myApp.loginResult.ava80=ur.ava80;
				myApp.loginResult.ava40=ur.ava40;
				
				break;
			default:
				Toast.makeText(PersonalInfomationActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	
	/**
	 * Three server calls run in sequence. First "upload" sends the Base64 image, then UpdateParam
	 * attaches the returned result.data to the profile. On success, "user_home" fetches the user's
	 * record to read the final avatar URLs.
	 */
	private void update_photo(final String fileBase64)
	{
		cpd.show();
		new Thread(){
			public void run() {
				String []name={"method","sessionId","fileBase64"};
				String []value=new String[3];
				value[0]="upload";
				value[1]=myApp.loginResult.sessionId;
				value[2]=fileBase64;
				
				InvokeResult<InvokeResultString> result= new InvokeParam<InvokeResultString>(name,value,PersonalInfomationActivity.this).Invoke(InvokeResultString.class.getName());
				Message msg=new Message();
				if(result.code==0)
				{
					UpdateParam up=new UpdateParam(myApp.loginResult.sessionId,result.data,PersonalInfomationActivity.this);
					UpdateResult ur=up.Invoke();
					// The profile update's code becomes the message code, so a failure there
					// reaches the handler's default branch.
					msg.what=ur.code;
					if(msg.what!=0)
						msg.obj=result.message;
					else{
						//获取用户头像,并保存到我的头像
						String []name1={"method","sessionId","userId"};
						String[]value1=new String[3];
						value1[0]="user_home";
						value1[1]=myApp.loginResult.sessionId;
						value1[2]=Integer.toString(myApp.loginResult.id);
						
						InvokeResultBasic<TaInfoItem> result2=new InvokeParam<TaInfoItem>(name1,value1,PersonalInfomationActivity.this).InvokeBasic(TaInfoItem.class.getName());
						// If user_home fails, ur keeps whatever avatar URLs the profile update
						// itself returned.
						if(result2.code==0){		
							ur.ava120=result2.item.user.ava120;
							ur.ava80=result2.item.user.ava80;
							ur.ava40=result2.item.user.ava40;
						}
						
						msg.obj=ur;						
					}
				}else{
					msg.what=result.code;
					msg.obj=result.message;
				}
				handler_update_photo.sendMessage(msg);
			}
		}.start();		
	}
}
