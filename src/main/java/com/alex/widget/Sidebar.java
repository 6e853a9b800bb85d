/*
 * Draws a vertical column of letters and lets a touch or drag on it scroll a friend ListView. Half
 * the view width serves both as the x of each letter and as the row height. onDraw stores the top
 * offset that sectionForPoint needs, so a touch maps correctly only after a draw. While the finger
 * is down, the touched letter shows in a floating header and the list, whose adapter must be a
 * FriendAdapter, jumps to that section. Lifting or cancelling hides the header and clears the
 * pressed background.
 */
package com.alex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.friend.FriendAdapter;
import com.alex.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 1.绘制字母列表.2.监听点击和触摸手势变化.3.设置listview联动效果
 */
public class Sidebar extends View {
    // 首字母集
    private List<String> sections = new ArrayList<String>();
    // 为SideBar声明一个ListView的对象
    private ListView mListView;
    private TextView header;

    public void setListView(ListView mListView) {
        this.mListView = mListView;
    }

    public void setHeader(TextView header) {
        this.header = header;
    }

    private MyApp myApp;
    private Context context;

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        myApp = (MyApp) context.getApplicationContext();
        init();
    }

    // 画笔
    private Paint paint;
    //x坐标  侧边栏宽/2
    private float center;
    //y坐标
    private float height;

    /**
     * The color goes to the one shared paint, and invalidate redraws with the new letters.
     */
    public void setSections(List<String> sections, int color) {
        this.sections = sections;
        paint.setColor(color);
        //重新绘制
        this.invalidate();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtil.dip2px(10));
        if (myApp.face != null) paint.setTypeface(myApp.face);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sections.size() != 0) {
            center = getWidth() / 2;
            // Example: width 40 gives center 20, which is also the row height. With 26 letters on
            // a 600-high view the offset is (600 - 520) / 2 = 40, so the first baseline is at 60.
            height = (getHeight() - sections.size() * center) / 2;
            for (int i = sections.size() - 1; i > -1; i--) {
                canvas.drawText(
                        sections.get(i), //
                        center, //
                        height + center * (i + 1), //
                        paint);
            }
        }

    }

    private int sectionForPoint(float y) {
        // Example with offset 40 and row 20: y = 95 gives 55 / 20 = 2.75, which truncates to index
        // 2. The clamps hold the index within 0 to size - 1.
        int position = (int) ((y - height) / center);
        if (position < 0) position = 0;
        if (position > sections.size() - 1) position = sections.size() - 1;
        return position;
    }

    private void setHeaderTextAndscroll(MotionEvent event) {
        if (mListView != null && !sections.isEmpty()) {
            String text = sections.get(sectionForPoint(event.getY()));
            header.setText(text);
            FriendAdapter adapter = ((FriendAdapter) mListView.getAdapter());
            String[] section = (String[]) adapter.getSections();
            try {
                // The list position comes from the index of the matching entry in the adapter's
                // sections array, not from the sidebar's own list, so the two lists may differ in
                // order. An exception from the adapter is logged, not rethrown.
                for (int i = section.length - 1; i > -1; i--) {
                    if (section[i].equals(text)) {
                        mListView.setSelection(adapter.getPositionForSection(i));
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e("setHeaderTextAndscroll", e.getMessage());
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If no header was set, it is looked up by id in the parent on the first press.
                if (header == null) header = (TextView) ((View) getParent()).findViewById(R.id.floating_header);
                setHeaderTextAndscroll(event);
                header.setVisibility(VISIBLE);
                setBackgroundResource(R.drawable.sidebar_background_pressed);
                return true;
            case MotionEvent.ACTION_MOVE:
                setHeaderTextAndscroll(event);
                return true;
            case MotionEvent.ACTION_UP:
                header.setVisibility(INVISIBLE);
                setBackgroundColor(Color.TRANSPARENT);
                return true;
            case MotionEvent.ACTION_CANCEL:
                header.setVisibility(INVISIBLE);
                setBackgroundColor(Color.TRANSPARENT);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
