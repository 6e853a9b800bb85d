/*
 * Backs a photo-picker grid in which each cell shows a local image path from the list, loaded
 * through NativeImageLoaderHelper, with a button marking whether that path is in the selection set
 * booset. The set comes from the caller and is changed in place by cell clicks, so the caller sees
 * selections either directly or through getSelectItems. When the list contains the string "1",
 * position 0 becomes a camera tile that starts an image-capture intent on the hosting
 * ImageScanActivity instead of toggling. Selection is capped at chooseindex entries.
 */
package com.alex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alex.bc3.ImageScanActivity;
import com.alex.bc3.R;
import com.alex.helper.NativeImageLoaderHelper;
import com.alex.imagescanview.ImageScanView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageScanAdapter extends BaseAdapter{

	protected LayoutInflater mInflater;
	private List<String> list;
	private GridView mGridView;
	/**
	 * Shared by all cells, it holds the size reported by whichever ImageScanView was measured
	 * last. It stays (0,0) until the first measurement, so any load requested before then receives
	 * a zero size.
	 */
	private Point mPoint = new Point(0,0);//用来封装ImageView的宽和高的对象
	private Set<String> booset = new HashSet<String>();// 用来装载选中的图片路径
	private Context context;
	/**
	 * Maximum number of paths booset may hold; with 9, a tenth selection is refused.
	 */
	private int chooseindex;
	public ImageScanAdapter(Context context, List<String> list,GridView mGridView,Set<String> booset,int chooseindex){
		this.list = list;
		this.mGridView = mGridView;
		this.context = context;
		this.chooseindex = chooseindex;
		this.booset = booset;
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 利用ViewHolder模式由于GridView加载项目巨大,避免重复调用findViewById
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String path = list.get(position);
		final ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.image_scan_item, null);
			holder = new ViewHolder();
			holder.mImageView = (ImageScanView) convertView.findViewById(R.id.child_image);
			holder.ll_image = (LinearLayout) convertView.findViewById(R.id.ll_image);
			holder.mCheckBox = (Button) convertView.findViewById(R.id.child_checkbox);
			// The button is made non-clickable and non-focusable so that taps on it are handled by
			// rl_image's listener, which does the toggling.
			holder.mCheckBox.setSelected(false);
			holder.mCheckBox.setClickable(false);
			holder.mCheckBox.setFocusable(false);
			holder.rl_image = (RelativeLayout) convertView.findViewById(R.id.rl_image);
			// ImageView测量完成后回调onMeasureSize，记录其宽和高;
			holder.mImageView.setOnMeasureListener(new ImageScanView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			// A recycled cell may last have been the camera tile, so the normal image and button
			// are restored before binding.
			holder.ll_image.setVisibility(View.GONE);
			holder.mImageView.setVisibility(View.VISIBLE);
			holder.mCheckBox.setVisibility(View.VISIBLE);
		}
		// 第一项为拍照入口
		if(position == 0 && list.contains("1")){
			holder.mImageView.setVisibility(View.GONE);
			holder.mCheckBox.setVisibility(View.GONE);
			holder.ll_image.setVisibility(View.VISIBLE);
		}else{
			// The selected state is re-derived from booset on every bind, because a recycled
			// button keeps whatever state it last had.
			if(booset!=null){
				if(booset.contains(path)){					
					holder.mCheckBox.setSelected(true);
				}else{
					holder.mCheckBox.setSelected(false);
				}
			}else{
				holder.mCheckBox.setSelected(false);
			}
		}
		// Tagging the image with its path lets the async loader callback find this view. If the
		// cell has been recycled to another path in the meantime, findViewWithTag returns null and
		// the late bitmap is dropped.
		holder.mImageView.setTag(path);
		holder.rl_image.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(position==0 && list.contains("1")){
					// Request code 1 is the value ImageScanActivity gets back with the capture
					// result.
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					((ImageScanActivity)context).startActivityForResult(intent, 1);
				}else{
					if (holder.mCheckBox.isSelected()) {
						holder.mCheckBox.setSelected(false);
						if (booset.contains(path)) {
							booset.remove(path);
						}
					} else {
						holder.mCheckBox.setSelected(true);
						// The button is set selected first and then reverted if booset already
						// holds chooseindex paths. For example, with chooseindex 3 and three paths
						// chosen, a fourth tap flips back and shows a toast naming the limit.
						if(booset.size()>=chooseindex){
							holder.mCheckBox.setSelected(false);
							Toast.makeText(context, "当前最多只可以选中"+chooseindex+"张图片", Toast.LENGTH_SHORT).show();
						}else{
							booset.add(path);
						}
					}
				}
				
			}
			
		});
		// 利用NativeImageLoaderHelper类加载本地图片
		Bitmap bitmap = NativeImageLoaderHelper.getInstance().loadNativeImage(path, mPoint, new NativeImageLoaderHelper.NativeImageCallBack(){
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
				if (bitmap != null && mImageView != null) {
					mImageView.setImageBitmap(bitmap);
				}
			}
		});
		// A null return clears the image so the recycled cell's old picture is not shown under the
		// new path; the callback sets the image later if it loads.
		if (bitmap != null) {
			holder.mImageView.setImageBitmap(bitmap);
		} else {
			holder.mImageView.setImageDrawable(null);
		}
		return convertView;
	}
	/**
	 * 获取选中项目的集合对象
	 */
	public Set<String> getSelectItems() {
		// Returns the same set instance that was passed in and changed by clicks.
		return booset;
	}
	public static class ViewHolder {
		public ImageScanView mImageView;
		public Button mCheckBox;
		public RelativeLayout rl_image;
		public LinearLayout ll_image;
	}
}
