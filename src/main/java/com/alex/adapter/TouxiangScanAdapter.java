/*
 * Shows a grid of local image paths, each cell with a picture and a select marker. The picture
 * comes from NativeImageLoaderHelper: a bitmap returned at once is shown directly, otherwise the
 * load callback finds the cell by its path tag inside the GridView. Because of that lookup, a
 * recycled cell now showing another path is not overwritten. The marker's selected state mirrors
 * whether the path is in the selection set, which the caller supplies and getSelectItems hands
 * back. When the list contains the string "1", position 0 shows the ll_image layout instead of a
 * picture.
 */
package com.alex.adapter;

import android.content.Context;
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

import com.alex.bc3.R;
import com.alex.helper.NativeImageLoaderHelper;
import com.alex.imagescanview.ImageScanView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TouxiangScanAdapter extends BaseAdapter {
    public static class ViewHolder {
        public ImageScanView mImageView;
        public Button mCheckBox;
        public RelativeLayout rl_image;
        public LinearLayout ll_image;
    }

    protected LayoutInflater mInflater;
    private List<String> list;
    /**
     * The empty set created here is replaced by the constructor argument, which may be null.
     */
    private Set<String> booset = new HashSet<String>();
    private GridView mGridView;
    /**
     * Shared by all cells: holds the size last measured by any cell and is passed with every load
     * request.
     */
    private Point mPoint = new Point(0,0);
    private Context context;

    public TouxiangScanAdapter(Context context, List<String> list,
                               GridView mGridView, Set<String> booset) {
        super();
        this.list = list;
        this.mGridView = mGridView;
        this.context = context;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        String path = list.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.image_scan_item,
                    null);
            mViewHolder = new ViewHolder();
            mViewHolder.mImageView = (ImageScanView) convertView
                    .findViewById(R.id.child_image);
            mViewHolder.ll_image = (LinearLayout) convertView
                    .findViewById(R.id.ll_image);
            mViewHolder.mCheckBox = (Button) convertView
                    .findViewById(R.id.child_checkbox);
            // The marker can't be clicked or focused, so taps reach the grid item; its selected
            // state is only a display.
            mViewHolder.mCheckBox.setSelected(false);
            mViewHolder.mCheckBox.setClickable(false);
            mViewHolder.mCheckBox.setFocusable(false);
            mViewHolder.rl_image = (RelativeLayout) convertView
                    .findViewById(R.id.rl_image);

            mViewHolder.mImageView
                    .setOnMeasureListener(new ImageScanView.OnMeasureListener() {
                        @Override
                        public void onMeasureSize(int width, int height) {
                            mPoint.set(width, height);
                        }
                    });
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
            // Reset a recycled cell in case it last served as the special position-0 cell.
            mViewHolder.ll_image.setVisibility(View.GONE);
            mViewHolder.mImageView.setVisibility(View.VISIBLE);
        }
        // The "1" entry may sit anywhere in the list, but only position 0 gets the special layout.
        if (position == 0 && list.contains("1")) {
            mViewHolder.mImageView.setVisibility(View.GONE);
            mViewHolder.mCheckBox.setVisibility(View.GONE);
            mViewHolder.ll_image.setVisibility(View.VISIBLE);
        } else {
            // A null selection set leaves every marker unselected.
            if (booset != null) {
                if (booset.contains(path)) {
                    mViewHolder.mCheckBox.setSelected(true);
                } else {
                    mViewHolder.mCheckBox.setSelected(false);
                }
            } else {
                mViewHolder.mCheckBox.setSelected(false);
            }
        }
        // The callback finds the cell by this tag, so it must be set before the load starts.
        mViewHolder.mImageView.setTag(path);

        // 利用NativeImageLoaderHelper类加载本地图片

        Bitmap bitmap = NativeImageLoaderHelper.getInstance()
                .loadNativeImage(path, mPoint,
                        new NativeImageLoaderHelper.NativeImageCallBack() {

                            @Override
                            public void onImageLoader(Bitmap bitmap,
                                                      String path) {
                                ImageView mImageView = (ImageView) mGridView
                                        .findViewWithTag(path);
                                if (bitmap != null && mImageView != null) {
                                    mImageView.setImageBitmap(bitmap);
                                }
                            }
                        });

        // A bitmap returned here is shown at once. On a null return the image is cleared until the
        // callback delivers it.
        if (bitmap != null) {
            mViewHolder.mImageView.setImageBitmap(bitmap);
        } else {
            mViewHolder.mImageView.setImageDrawable(null);
        }

        return convertView;
    }

    public Set<String> getSelectItems() {
        // Returns the same set passed to the constructor, not a copy, or null if null was passed.
        return booset;
    }
}
