/*
 * Lists friends for picking, each row showing nickname, school, a remote avatar, a gender icon and
 * a checkbox, and several rows may be selected at once. Each FriendItem's selected flag is the
 * single source of truth. The checkbox writes it directly, while a tap anywhere on the row flips
 * it and calls notifyDataSetChanged so getView redraws the checkbox from the flag. The app-wide
 * typeface, when present, is applied only when a row is first inflated.
 */
package com.alex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.friend.FriendItem;
import com.alex.view.RemoteImageView;

import java.util.List;

public class SearchFriendListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<FriendItem> list = null;
    private MyApp myApp = null;

    public SearchFriendListViewAdapter(Context context, List<FriendItem> _list) {
        inflater = LayoutInflater.from(context);
        list = _list;
        // The application context must be MyApp, or this cast throws; it supplies the shared
        // typeface.
        myApp = (MyApp) context.getApplicationContext();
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

    static class Holder {
        TextView tv_nickname = null;
        TextView tv_school = null;
        CheckBox rb_selected = null;
        RemoteImageView iv_photo = null;
        ImageView iv_gendar_male = null;
        ImageView iv_gendar_female = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FriendItem obj = list.get(position);
        Holder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_select_friend_item, null);

            holder = new Holder();
            holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
            holder.iv_photo = (RemoteImageView) convertView.findViewById(R.id.iv_photo);
            holder.iv_gendar_male = (ImageView) convertView.findViewById(R.id.iv_gendar_male);
            holder.iv_gendar_female = (ImageView) convertView.findViewById(R.id.iv_gendar_female);
            holder.rb_selected = (CheckBox) convertView.findViewById(R.id.rb_selected);

            // Only new rows get the typeface; recycled rows keep the one set when they were
            // inflated.
            if (myApp.face != null) {
                holder.tv_nickname.setTypeface(myApp.face);
                holder.tv_school.setTypeface(myApp.face);
            }

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Clear the listener before restoring state so a recycled row's old listener doesn't
        // rewrite the previous item's flag.
        holder.rb_selected.setOnCheckedChangeListener(null);
        holder.rb_selected.setChecked(obj.selected);
        holder.rb_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                obj.selected = isChecked;
                // The box already holds isChecked, and CompoundButton only notifies on a real
                // state change, so this call doesn't re-enter the listener.
                buttonView.setChecked(obj.selected);
            }
        });

        holder.tv_nickname.setText(obj.friend.nickname);
        holder.tv_school.setText(obj.friend.school);
        // The avatar is fetched from the friend's ava80 URL by RemoteImageView.
        holder.iv_photo.setImageUrl(obj.friend.ava80);

        // A gendar of 0 shows the male icon; any other value, for example 1 or -1, shows the
        // female icon. Both branches set both icons because recycled rows may carry the other
        // state.
        if (obj.friend.gendar == 0) {
            holder.iv_gendar_male.setVisibility(View.VISIBLE);
            holder.iv_gendar_female.setVisibility(View.GONE);
        } else {
            holder.iv_gendar_female.setVisibility(View.VISIBLE);
            holder.iv_gendar_male.setVisibility(View.GONE);
        }

        // The flag hasn't changed since the earlier setChecked, so this leaves the box as it is
        // and the new listener doesn't fire.
        holder.rb_selected.setChecked(obj.selected);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the flag and refreshing redraws this row, which sets the checkbox to
                // match.
                obj.selected = !obj.selected;
                SearchFriendListViewAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
