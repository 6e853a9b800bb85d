/*
 * Lists cities grouped by the first character of each item's group, with a group header shown on
 * the first row of each group, and serves the pinned header of PinnedHeaderListView. Scroll events
 * pass the first visible row to the list, which asks getPinnedHeaderState and
 * configurePinnedHeader what header to draw. Tapping a city compares it with the stored chosen
 * city, or MyApp's city when none is stored, and either shows a toast or opens a confirm popup.
 * Confirming writes the city and its code to the "bc3.ini" preferences, raises myApp.cityReflush,
 * updates any open screens through their static instances and finishes the CityActivity.
 */
package com.alex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.bc3.ActiveClassActivity;
import com.alex.bc3.CityActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.entity.CityInfoItem;
import com.alex.fragment.JiaoDianFragment;
import com.alex.ui.PinnedHeaderListView;
import com.alex.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer,
        PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

    /**
     * Preference keys for the chosen city name and its code in "bc3.ini".
     */
    public static final String DING_CITY = "dingCity";
    public static final String DING_CITY_CODE = "dingCityCode";
    private List<CityInfoItem> list = null;
    private Context mContext;
    private FragmentManager manager;
    private ArrayList<String> sections = new ArrayList<String>();
    private MyApp myApp;
    private SparseIntArray positionOfSection;
    private SharedPreferences sp;

    public SortAdapter(Context mContext, List<CityInfoItem> list) {
        this.mContext = mContext;
        this.list = list;
        // The context must be a CityActivity: this cast throws otherwise, and the confirm handler
        // also casts it to finish the screen.
        myApp = (MyApp) ((CityActivity)mContext).getApplication();
        sp = mContext.getSharedPreferences("bc3.ini", Context.MODE_PRIVATE);
    }

    /**
     * 更新数据
     */
    public void changeAdapter(List<CityInfoItem> list) {
        // Replaces the list reference, so later edits to the old list no longer show.
        this.list = list;
        notifyDataSetChanged();
    }

    public void setSections(List<CityInfoItem> sections) {
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    static final class ViewHolder {
        TextView tvKey;
        TextView tvPhone;
        LinearLayout sortKeyLayout;
    }
    public View getView(final int position, View view, ViewGroup arg2) {
        final CityInfoItem item = list.get(position);
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.main_contact_listitem, null);
            viewHolder.tvKey = (TextView) view.findViewById(R.id.sort_key);
            viewHolder.tvPhone = (TextView) view
                    .findViewById(R.id.listview_phone);
            viewHolder.sortKeyLayout = (LinearLayout) view
                    .findViewById(R.id.sort_key_layout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A row shows its group header only when it is the first row whose group starts with the
        // same character. Example: groups "A","A","B" give headers on rows 0 and 2.
        int section = getSectionForPosition(position);
        viewHolder.tvPhone.setText(item.city);
        if (position == getPositionForSection(section)) {
            viewHolder.tvKey.setText(item.group);
            viewHolder.sortKeyLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sortKeyLayout.setVisibility(View.GONE);
        }
        viewHolder.tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null value means no city has been chosen yet, so the tapped city is compared
                // with the app's current city instead.
                String dingCity = sp.getString(DING_CITY, null);
                //如果双方城市一样，就提醒用户
                if (dingCity == null) {
                    if (list.get(position).city.equals(myApp.city)) {
                        Toast.makeText(mContext, "城市没有做修改哦!",Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (list.get(position).city.equals(dingCity)) {
                        Toast.makeText(mContext, "城市没有做修改哦!",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The popup is only built when the tapped city differs from the current one.
                View popupView = View.inflate(mContext, R.layout.pop_city_change, null);
                Button btn_enter = (Button) popupView.findViewById(R.id.btn_enter);
                Button btn_cancel = (Button) popupView.findViewById(R.id.btn_cancel);

                btn_enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    //选中了，则存入sp，并告知主界面的活动通和校园城市进行修改
                    sp.edit().putString(DING_CITY, list.get(position).city).commit();
                    sp.edit().putInt(DING_CITY_CODE, list.get(position).cityCode).commit();
                    myApp.cityReflush = true;

                    //通过静态实例通知已打开的界面更新定位名称
                    if (ActiveClassActivity.mActiveClassActivity!= null) {
                        ActiveClassActivity.mActiveClassActivity.setLoactionName();
                    }
                    if (JiaoDianFragment.mJiaoDianFragment != null) {
                        JiaoDianFragment.mJiaoDianFragment.setLoactionName();
                    }

                    ((CityActivity)mContext).finish();
                    }
                });
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the popup; nothing is saved.
                        Utils.popDismiss();
                    }
                });
                Utils.showPop(popupView);
            }
        });
        return view;
    }
    /**
     * Returns the first character of the entry after the one whose first character equals section,
     * or -1 when there is no match or the match is last. Example: sections "A","B" with 'A' gives
     * 'B', and with 'B' gives -1.
     */
    public int getNextSection(int section) {
        int len = sections.size();
        for (int i = 0; i < len; i++) {
            if (sections.get(i).charAt(0) == section && i + 1 < len)
                return sections.get(i + 1).charAt(0);
        }

        return -1;
    }
    public int getSectionForPosition(int position) {
        // The section is the group's first character as an int; an empty list gives -1.
        return this.list.size() == 0 ? -1 : list.get(position).group.charAt(0);
    }
    public int getPositionForSection(int section) {
        // A linear scan returning the first row whose uppercased group initial matches, or -1;
        // getView calls it for every row it draws.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).group;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }
    /**
     * Same scan as getPositionForSection, but matched against a one-character string such as "B".
     */
    public int getPositionForSectionByChar(String section) {
        for (int i = 0; i < getCount(); i++) {
            String firstChar = list.get(i).group.substring(0, 1)
                    .toUpperCase();
            if (firstChar.equals(section)) {
                return i;
            }
        }
        return -1;
    }

    private String getAlpha(String str) {
        // Takes the first character of the trimmed string in upper case and returns it when it is
        // A–Z, else "#". An empty or all-blank string makes substring throw.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {

        // Builds the section titles by noting each change of group initial between adjacent rows
        // and records section index to first row in positionOfSection. Example: groups A,A,B,C
        // give "A","B","C" and {0:0,1:2,2:3}. The list must be sorted by group, since a letter
        // that appears again later starts a new section. An empty list throws at get(0).
        positionOfSection = new SparseIntArray();

        positionOfSection.put(0, 0);

        List<String> list_sect = new ArrayList<String>();

        list_sect.add(list.get(0).group.substring(0, 1));

        for (int i = 1; i < list.size(); i++) {

            CityInfoItem city = list.get(i);

            int section = list_sect.size();

            if (!list_sect.get(list_sect.size() - 1).equals(city.group.substring(0, 1))) {

                list_sect.add(city.group.substring(0, 1));

                positionOfSection.put(section, i);

            }

        }


        return list_sect.toArray(new String[list_sect.size()]);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Passing the first visible row lets the list redraw or shift its pinned header while
        // scrolling.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view)
                    .configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView paramAbsListView,
                                     int paramInt) {
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // The data index is used as is, with no rows before the data; a negative one returns state
        // 0, which hides the header.
        int realPosition = position - 0;
        if (realPosition < 0) {
            // 不显示头部
            return 0;
        }
        int section = getSectionForPosition(realPosition);
        // State 2 applies to the last row before the next section starts. Example: if the next
        // section begins at row 5, row 4 returns 2 and the header is pushed up, while rows 0–3
        // return 1.
        int nextSectionPosition = getPositionForSection(getNextSection(section));
        if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
            // 头部被下一分组顶起
            return 2;
        }
        // 头部正常显示
        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        int realPosition = position - 0;
        int section = getSectionForPosition(realPosition);
        // The header title is the section's single character, and two particular characters are
        // replaced by longer labels.
        String title = "" + (char) section;

        if ("定".equals(title)) title = "定位城市";
        if ("热".equals(title)) title = "热门城市";
        ((TextView) header.findViewById(R.id.sort_keyTitle)).setText(title);
    }
}
