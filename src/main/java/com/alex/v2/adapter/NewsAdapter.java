/*
 * Binds a mixed list of banner and news rows to list item views, reusing each row's child views
 * through a holder stored in the view's tag. getView builds or reuses the row, fills it from the
 * NewsObj at that position, and installs click handlers that either show the login popup when no
 * phone number is stored or open RecDetailActivity with the item's link. For the banner row it
 * fills a ViewPager with one page per banner and starts a Handler loop that advances the pager
 * every 2800 ms. The banner state (bannerCache, bannerObj, index, dots, currentDot) is shared by
 * getView, the page listener and that loop. The context must be an Activity, because it is cast
 * for display metrics, the finishing check and popups.
 */
package com.alex.v2.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.ViewPagerAdapter;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.bc3.RecDetailActivity;
import com.alex.util.Utils;
import com.alex.v2.entity.ItemNews;
import com.alex.view.LoginOrRegistView;
import com.alex.view.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻页面列表
 */
@SuppressLint("InflateParams")
public class NewsAdapter extends BaseAdapter {
    // 上下文
    private Context context;
    /**
     * Opened from the private preferences file "bc3.ini"; only read once, in the constructor, to
     * load the phone number.
     */
    private SharedPreferences sp;
    // 登陆手机号
    private String phone;
    /**
     * The application object; its face typeface, when not null, is applied to every title, source
     * and dateline text view.
     */
    private MyApp myApp;
    // ListView数据源
    private List<NewsObj> list;
    private LayoutInflater inflater;
    // ViewPager适配器
    private ViewPagerAdapter vpAdapter;
    // ViewPager中的小点
    private ImageView[] dots;
    // ViewPager中的集合
    private List<View> views;
    // 当前小点
    private int currentDot;
    // 是否已开始自动切换
    private boolean bannerStarted = false;
    /**
     * Holder of the most recently built or reused banner row; the auto-switch loop drives the
     * ViewPager found here.
     */
    private BannerViewCache bannerCache = null;
    // banner对象
    private NewsObj bannerObj = null;
    // 下标
    private int index = 0;

    // banner自动切换
    Runnable bannerRunnable = new Runnable() {

        // Runs on the looper bound to bannerHandler, so it touches the ViewPager and the shared
        // index without locking.
        @Override
        public void run() {
            // Each adapter runs its own loop, which ends once its screen is finishing; otherwise it
            // re-posts itself first, so it keeps running while no banner data is bound yet.
            if (((Activity) context).isFinishing()) return;
            // Re-posting before the data check keeps the 2800 ms cadence even while no banners are
            // bound.
            bannerHandler.postDelayed(bannerRunnable, 2800);
            // Each step counts from index, not from the page the user last swiped to, so a manual
            // swipe does not change where the next automatic step lands.
            if (bannerObj != null && bannerObj.banners.size() > 0) {
                index++;
                // Wraps to the first page: with 3 banners, index goes 1, 2, then 3 becomes 0.
                if (index >= bannerObj.banners.size()) {
                    index = 0;
                }
                if (bannerCache != null && bannerCache.viewPager != null) {
                    bannerCache.viewPager.setCurrentItem(index);
                }
            }
        }
    };
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * adapter; construction must happen on a thread that has one.
     */
    Handler bannerHandler = new Handler();

    /**
     * The phone number is read here only, so a number stored after construction is not seen by
     * this adapter's click handlers until a new adapter is created.
     */
    public NewsAdapter(Context context, List<NewsObj> list) {
        // context获取
        this.context = context;
        // layoutInflater获取
        this.inflater = LayoutInflater.from(context);
        // list获取
        this.list = list;
        // sharedPreferences获取
        this.sp = context.getSharedPreferences("bc3.ini", Context.MODE_PRIVATE);
        // phone获取
        this.phone = sp.getString("phone", "");
        // app获取
        this.myApp = (MyApp) context.getApplicationContext();
    }

    // 获取每项类型
    @Override
    public int getItemViewType(int position) {
        // A type 0 item is the banner row, which NewsActivity adds first only when there are
        // banners; every other item is a news row. getViewTypeCount must stay at 2 to match.
        return list.get(position).type == 0 ? 0 : 1;
    }

    // 每项类型个数
    @Override
    public int getViewTypeCount() {
        // Two types: 0 for the banner row and 1 for news rows, matching getItemViewType so the
        // list recycles each row only into a view of the same layout.
        return 2;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    /**
     * 启动Banner自动切换（只启动一次）
     */
    private void initBanner() {
        // The flag is per instance, so the auto-switch loop starts at most once for each
        // NewsAdapter.
        if (!bannerStarted) {
            // The first switch happens 2800 ms after the first banner row is bound; the runnable
            // then keeps re-posting itself.
            bannerHandler.postDelayed(bannerRunnable, 2800);
            bannerStarted = true;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // newsObj获取
        final NewsObj obj = this.list.get(position);
        // itemViewType获取
        int type = getItemViewType(position);
        NewsViewCache newsCache = null;

        // A fresh row inflates the layout for its type and stores a holder in the tag; a recycled
        // row reads the holder back, which is safe because the list only hands back views of the
        // same type.
        if (convertView == null) {
            switch (type) {
                case 0:
                    // bannerCache初始化
                    bannerCache = new BannerViewCache();
                    // convertView获取
                    convertView = inflater.inflate(R.layout.listview_item_news_banner, null);
                    // viewPager获取
                    bannerCache.viewPager = (ViewPager) convertView.findViewById(R.id.vp);
                    // 布局
                    ViewGroup.LayoutParams lp = bannerCache.viewPager.getLayoutParams();
                    DisplayMetrics dm = new DisplayMetrics();
                    ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int width = dm.widthPixels;
                    // Keeps a 16:9 banner at full screen width, e.g. 1080 px wide gives 1080 * 9 /
                    // 16 = 607 px high after integer division.
                    int height = width * 9 / 16;
                    lp.width = width;
                    lp.height = height;
                    bannerCache.viewPager.setLayoutParams(lp);
                    // 小点
                    LinearLayout ll_albums = (LinearLayout) convertView.findViewById(R.id.ll_albums);
                    // dots设置
                    dots = new ImageView[obj.banners.size()];
                    // dots赋值
                    for (int i = 0; i < obj.banners.size(); i++) {
                        ImageView dot = new ImageView(this.context);
                        dot.setBackgroundResource(R.drawable.dot3);
                        ll_albums.addView(dot);
                        // Each dot's tag holds its page number; the dot count is fixed from this
                        // row's banner count when the view is first inflated.
                        dots[i] = (ImageView) ll_albums.getChildAt(i);
                        dots[i].setEnabled(true);
                        dots[i].setTag(i); // 设置位置tag，方便取出与当前位置对应
                    }
                    currentDot = 0;
                    // The dot of the current page is the one disabled; all others stay enabled.
                    dots[currentDot].setEnabled(false);
                    // 如果只有1页 则不显示小点
                    if (obj.banners.size() == 1) {
                        ll_albums.setVisibility(View.GONE);
                    } else {
                        ll_albums.setVisibility(View.VISIBLE);
                    }
                    bannerCache.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(final int position) {
                            // The bounds check keeps a page number beyond the dot array from
                            // indexing out of range, and the equality check skips re-selecting the
                            // current dot.
                            if (position >= 0 && position < dots.length && currentDot != position) {
                                dots[position].setEnabled(false);
                                dots[currentDot].setEnabled(true);
                                currentDot = position;
                            }
                        }

                        @Override
                        public void onPageScrolled(int arg0, float arg1, int arg2) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int arg0) {
                        }
                    });
                    // 设置tag
                    convertView.setTag(bannerCache);
                    break;
                case 1:
                    // newsCache初始化
                    newsCache = new NewsViewCache();
                    // convertView获取
                    convertView = inflater.inflate(R.layout.listview_item_news_news, null);
                    newsCache.iv_photo = (RemoteImageView) convertView.findViewById(R.id.iv_photo);
                    newsCache.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    newsCache.tv_source = (TextView) convertView.findViewById(R.id.tv_source);
                    newsCache.tv_dateline = (TextView) convertView.findViewById(R.id.tv_dateline);
                    if (myApp.face != null) {
                        newsCache.tv_title.setTypeface(this.myApp.face);
                        newsCache.tv_source.setTypeface(this.myApp.face);
                        newsCache.tv_dateline.setTypeface(this.myApp.face);
                    }
                    convertView.setTag(newsCache);
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    // The banner holder is refreshed from a recycled view too, so the auto-switch
                    // loop always drives the pager of the latest banner row.
                    bannerCache = (BannerViewCache) convertView.getTag();
                    break;
                case 1:
                    newsCache = (NewsViewCache) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case 0:
                // A banner row with no banners keeps whatever pager content its view had and never
                // starts the auto-switch loop.
                if (obj.banners.size() > 0) {
                    bannerObj = obj;
                    // Pages are rebuilt and a new pager adapter is set on every bind of the banner
                    // row.
                    views = new ArrayList<View>();
                    views.clear();
                    LayoutInflater li = LayoutInflater.from(this.context);
                    for (final ItemNews.Define item : obj.banners) {
                        RelativeLayout rl = (RelativeLayout) li.inflate(R.layout.vp_news_banner, null);
                        rl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (TextUtils.isEmpty(phone)) {
                                    Utils.dismissPop();
                                    Utils.popDisplay(
                                            new LoginOrRegistView(context).getView(),
                                            (Activity) context);
                                } else {
                                    // A link must be non-empty and start with "http" to open the
                                    // detail screen; otherwise a toast reports an empty link or a
                                    // wrong prefix.
                                    if (item.link != null && item.link.length() >= 1) {
                                        if (!item.link.startsWith("http")) {
                                            Toast.makeText(context, "网址不是以http开头", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Intent i = new Intent(context, RecDetailActivity.class);
                                            i.putExtra("url", item.link);
                                            i.putExtra("image", item.cover);
                                            i.putExtra("name", item.title);
                                            context.startActivity(i);
                                        }
                                    } else {
                                        Toast.makeText(context, "网址为空", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                        TextView tv = (TextView) rl.findViewById(R.id.tv_title);
                        RemoteImageView iv_photo = (RemoteImageView) rl.findViewById(R.id.iv_photo);
                        iv_photo.setImageUrl(item.cover);
                        tv.setText(item.title);
                        if (this.myApp.face != null) {
                            tv.setTypeface(this.myApp.face);
                        }
                        views.add(rl);
                    }
                    // 绑定适配器
                    vpAdapter = new ViewPagerAdapter(views);
                    bannerCache.viewPager.setAdapter(vpAdapter);
                    // Starts the auto-switch loop once the first non-empty banner row is bound;
                    // later binds do nothing here.
                    initBanner();
                }
                break;
            case 1:
                // News rows read only obj.news, so a type 1 item must carry a non-null news
                // object.
                newsCache.iv_photo.setImageUrl(obj.news.cover);
                newsCache.tv_title.setText(obj.news.title);
                newsCache.tv_source.setText(obj.news.source);
                newsCache.tv_dateline.setText(obj.news.dateline);
                // Bold is faked through the title's paint instead of a bold typeface, so it still
                // applies when the custom face is set.
                TextPaint tpaint = newsCache.tv_title.getPaint();
                tpaint.setFakeBoldText(true);
                break;
        }

        // Set on every bind so a recycled row never keeps the handler for the item it showed
        // before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored phone number, any row tap dismisses any open popup and shows
                // the login or register view instead of opening content.
                if (TextUtils.isEmpty(phone)) {
                    Utils.dismissPop();
                    Utils.popDisplay(
                            new LoginOrRegistView(context).getView(),
                            (Activity) context);
                } else if (obj.type == 0) {
                } else if (obj.type == 1) {
                    // Same link rule as the banner pages: empty links and links not starting with
                    // "http" give a toast instead of opening RecDetailActivity.
                    if (obj.news.link != null && obj.news.link.length() >= 1) {
                        if (!obj.news.link.startsWith("http")) {
                            Toast.makeText(context, "网址不是以http开头", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent i = new Intent(context, RecDetailActivity.class);
                            i.putExtra("url", obj.news.link);
                            i.putExtra("image", obj.news.cover);
                            i.putExtra("name", obj.news.title);
                            context.startActivity(i);
                        }
                    } else {
                        Toast.makeText(context, "网址为空", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * 新闻ViewCache
     */
    static class NewsViewCache {
        /**
         * Views of one news row, found once at inflation so rebinding skips repeated findViewById
         * calls.
         */
        RemoteImageView iv_photo;
        TextView tv_title;
        TextView tv_source;
        TextView tv_dateline;
    }

    /**
     * Banner的ViewCache
     */
    static class BannerViewCache {
        /**
         * The banner row's pager, also used by the auto-switch runnable through bannerCache.
         */
        ViewPager viewPager;
    }
}
