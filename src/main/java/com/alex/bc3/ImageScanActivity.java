/*
 * Lets the user pick JPEG and PNG images from the device's media store, browse them all at once or
 * by parent folder, and return the chosen paths to the caller. onCreate builds the views and
 * popup, attaches the grid adapter to imagePaths, then starts a worker thread that fills mGruopMap
 * and alllist. A Handler, triggered by SCAN_OK, copies that data into the grid and the folder
 * list. The adapter owns the selection, and getImagePath copies it into booset. Submit returns the
 * selection directly, while preview opens ImageUploadPreviewActivity and relays its result.
 */
package com.alex.bc3;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.ImageScanAdapter;
import com.alex.adapter.PopWindowAdapter;
import com.alex.entity.ImageBeanEntity;
import com.alex.popwindow.PopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageScanActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout pop_layout, rl_back;
	private ProgressDialog mProgressDialog;
	/**
	 * Maps a folder name to the image paths in it, in query order; the scan thread writes it and
	 * the handler reads it after SCAN_OK. Keys are bare folder names, so same-named folders on
	 * different paths share one entry.
	 */
	private HashMap<String, List<String>> mGruopMap = new HashMap<String, List<String>>();
	/**
	 * Rows of the folder popup; after loading, index 0 is the combined entry and later rows follow
	 * the map's iteration order.
	 */
	private List<ImageBeanEntity> list = new ArrayList<ImageBeanEntity>();
	private PopWindowAdapter adapter;
	private PopWindow popWindow;
	private ListView poplistView;
	private GridView mGroupGridView;
	private Button btn_pop, btn_submit, btn_preview;
	private int width,height=700;
	/**
	 * imagePaths is the grid's data, given to the adapter once and then refilled in place; alllist
	 * keeps every scanned path so the combined view can be rebuilt.
	 */
	private List<String> imagePaths = new ArrayList<String>(), alllist = new ArrayList<String>();
	private ImageScanAdapter imageScanAdapter;
	private static final int SCAN_OK = 1;
	private int totolmage=0;
	private String firstImagepath=null,firstKey=null;
	private Set<String> booset=new HashSet<String>();
	/**
	 * Starts at 3 and is reduced by the caller's "chooseindex" extra in inteData.
	 */
	private int chooseindex=3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_scan);
		// Views must exist before inteData sets the submit label and attaches the adapter to the
		// grid.
		prapraeView();
		inteData();
		getImages();
	}
	
	private void inteData(){
		Intent intent=getIntent();
		// Example: an extra of 1 gives 3 - 1 = 2, shown as "确定(0/2)" and passed to the adapter; a
		// missing extra leaves 3.
		chooseindex=chooseindex-intent.getIntExtra("chooseindex", 0);
		btn_submit.setText("确定(0/" + chooseindex + ")");
		if(booset!=null){
			booset.clear();
		}
		imageScanAdapter = new ImageScanAdapter(ImageScanActivity.this,
				imagePaths, mGroupGridView,booset,chooseindex);
		mGroupGridView.setAdapter(imageScanAdapter);
	}

	private void prapraeView() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		pop_layout = (RelativeLayout) findViewById(R.id.pop_layout);
		btn_pop = (Button) findViewById(R.id.btn_pop);
		btn_pop.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		btn_preview = (Button) findViewById(R.id.btn_preview);
		btn_preview.setOnClickListener(this);
		mGroupGridView = (GridView) findViewById(R.id.main_grid);
		View layout = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.popwindow_listview, null);
		popWindow = new PopWindow(layout);
		poplistView = (ListView) popWindow.getView().findViewById(R.id.pop_list);
		adapter = new PopWindowAdapter(ImageScanActivity.this, list, poplistView);
		poplistView.setAdapter(adapter);
		poplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popWindow.dismiss();
				// Cleared and refilled rather than replaced, because the adapter keeps this same
				// list object.
				imagePaths.clear();
				// Reads the adapter's selection before the grid's contents change.
				getImagePath();
				TextView textView=(TextView) view.findViewById(R.id.group_title);
				btn_pop.setText(textView.getText());
				// Row 0 is the combined entry, so it restores every path with the same leading "1"
				// entry used at first load; other rows look up their folder by name.
				if (position == 0) {
					imagePaths.addAll(alllist);
					imagePaths.add(0, "1");
				} else {
					List<String> childList = mGruopMap.get(list
							.get(position).getFolderName());
					imagePaths.addAll(childList);
				}
				imageScanAdapter.notifyDataSetChanged();
			}
		});
		ViewTreeObserver vto2 = pop_layout.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Removed first so the popup is prepared once, not on every later layout pass.
				pop_layout.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				// The width is only known after layout, so the popup matches pop_layout here.
				width = pop_layout.getWidth();
				preparePupWindow();
			}
		});
	}
	private void preparePupWindow() {
		popWindow.preparePopupWindow(width, height, true);
		popWindow.getPopupWindow().setOnDismissListener(
				new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						popWindow.dismiss();
					}
				});
	}
	/**
	 * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中完成图片的扫描
	 */
	private void getImages() {
		mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = ImageScanActivity.this.getContentResolver();
				// Sorted by DATE_MODIFIED ascending, so alllist and each folder's list start with
				// the oldest modified image.
				Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
								new String[] { "image/jpeg","image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
				// A null cursor still posts SCAN_OK, so the dialog closes and the empty map yields
				// no folder rows.
				if (mCursor == null) {
					mHandler.sendEmptyMessage(SCAN_OK);
					return;
				}
				while (mCursor.moveToNext()) {
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					File parentFile = new File(path).getParentFile();
					String parentName = parentFile.getName();
					if (!mGruopMap.containsKey(parentName)) {
						List<String> chileList = new ArrayList<String>();
						chileList.add(path);
						mGruopMap.put(parentName, chileList);
					} else {
						mGruopMap.get(parentName).add(path);
					}
					alllist.add(path);
				}
				// The handler reads the collections only after this message.
				mHandler.sendEmptyMessage(SCAN_OK);
				mCursor.close();
			}
		}).start();

	}

	/**
	 * 组装分组列表的数据源，因为我们扫描手机的时候将图片信息放在HashMap中
	 * 所以需要遍历HashMap将数据组装成List
	 */
	private List<ImageBeanEntity> subGroupOfImage(HashMap<String, List<String>> mGruopMap) {
		// The null result tells the handler to skip building folder rows.
		if (mGruopMap.size() == 0) {
			return null;
		}
		List<ImageBeanEntity> list = new ArrayList<ImageBeanEntity>();
		Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<String>> entry = it.next();
			ImageBeanEntity mImageBean = new ImageBeanEntity();
			String key = entry.getKey();
			List<String> value = entry.getValue();
			mImageBean.setFolderName(key);
			mImageBean.setImageCounts(value.size());
			mImageBean.setTopImagePath(value.get(0));// 获取该组的第一张图片
			totolmage=totolmage+value.size();
			// The first path in alllist is also the first path of its own folder, so that folder's
			// name and cover are recorded for the combined entry; later calls keep the first
			// values found.
			if(alllist.get(0).equalsIgnoreCase(value.get(0))){
				if(firstImagepath==null){
					firstImagepath=value.get(0);
				}
				if(firstKey==null){
					firstKey=key;
				}
			}
			list.add(mImageBean);
		}
		return list;
	}

	/**
	 * 展示扫描到的照片数据
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				// 关闭进度条
				mProgressDialog.dismiss();
				if(imagePaths!=null){
					// Fills the grid with all paths plus a literal "1" at index 0, matching what
					// onItemClick does for row 0.
					imagePaths.addAll(alllist);
					imagePaths.add(0, "1");
					imageScanAdapter.notifyDataSetChanged();
				}
				// subGroupOfImage runs twice here, once in the test and once for the data, so
				// totolmage ends at twice the image count.
				if (subGroupOfImage(mGruopMap) != null) {
					list.addAll(subGroupOfImage(mGruopMap));// 初始化图组数据
					ImageBeanEntity mImageBean = new ImageBeanEntity();
					mImageBean.setFolderName(firstKey);
					// Halving undoes that doubling: folders of 3 and 2 images add 5 per call,
					// totolmage becomes 10, and 10/2 gives 5.
					mImageBean.setImageCounts(totolmage/2);
					mImageBean.setTopImagePath(firstImagepath);// 获取该组的第一张图片
					// Inserted ahead of the folders, which is why onItemClick treats position 0 as
					// all images.
					list.add(0,mImageBean);
				}
				if(list!=null){
					adapter.notifyDataSetChanged();
				}else{
					Toast.makeText(getApplicationContext(),"没有照片", Toast.LENGTH_SHORT).show();
				}
				getImagePath();
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_back:finish();break;
		case R.id.btn_submit:
			// Returns the selection under "list" with result code 1; the set gives no fixed order.
			Intent intent =new Intent();
			ArrayList<String> plist=new ArrayList<String>();
			plist.addAll(booset);
			intent.putExtra("list", plist);
			ImageScanActivity.this.setResult(1, intent);
			finish();
			break;
		case R.id.btn_pop:
            if (popWindow.getPopupWindow().isShowing()) {
                popWindow.dismiss();
            } else {
            	if(list!=null){
            		popWindow.popupWindwShowing(pop_layout);
            	}else{
            		Toast.makeText(getApplicationContext(),"没有分类", Toast.LENGTH_SHORT).show();
            	}
            }
			break;
		case R.id.btn_preview:
			// Preview opens only with at least one selection; its result is handled in
			// onActivityResult.
			if(booset.size()>0){
				Intent preintent = new Intent(ImageScanActivity.this,ImageUploadPreviewActivity.class);
				ArrayList<String> pathList=new ArrayList<String>();
				pathList.addAll(booset);
				preintent.putExtra("pathList", pathList);
				ImageScanActivity.this.startActivityForResult(preintent, 0);
			}
			break;
		}
	}
	/**
	 * Example: two picks with a limit of 3 show "确定(2/3)".
	 */
	public void updateBtnSubmit(){
		btn_submit.setText("确定(" + booset.size() + "/" + chooseindex + ")");
	}
	/**
	 * 获取选中的图片数据
	 */
	private void getImagePath() {
		// Replaces booset with the set the adapter reports, so submit and preview read the
		// adapter's selection.
		booset = imageScanAdapter.getSelectItems();
		imageScanAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data is ignored and the screen stays open.
		if(data!=null){
			// RESULT_OK passes the child's result straight to this activity's caller.
			if(resultCode==RESULT_OK){
				setResult(resultCode, data);
				finish();
			}else{
				if(data!=null){
					// RESULT_CANCELED with data returns the current selection instead, the same
					// way the submit button does.
					if(resultCode==RESULT_CANCELED){
						Intent intent =new Intent();
						ArrayList<String> list=new ArrayList<String>();
						list.addAll(booset);
						intent.putExtra("list", list);
						ImageScanActivity.this.setResult(1, intent);
						finish();
					}
				}
				
			}
		}
	}
}
