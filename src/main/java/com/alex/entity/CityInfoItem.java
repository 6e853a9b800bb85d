/*
 * Turns server JSON for cities into CityInfoItem objects, each tagged in group with an uppercase
 * first letter taken from the pinyin of the city name's first character. Parse fills the current
 * instance from one JSON object. getCityInfo walks a JSON array and builds a fresh instance for
 * each element with the same field rules, using the item field to hold the element being built.
 */
package com.alex.entity;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityInfoItem extends ParseObj {
    public int activitys;
    public String city;
    public int lon;
    public int lat;
    public int cityCode;
    public String group;
    private CityInfoItem item;

    @Override
    public void Parse(JSONObject jo) throws JSONException {
        // Missing numeric keys become -1; lat and lon are read with getInt, so a fractional value
        // such as 39.9 is truncated to 39.
        this.activitys = jo.has("activitys") ? jo.getInt("activitys") : -1;
        this.cityCode = jo.has("cityCode") ? jo.getInt("cityCode") : -1;
        this.lat = jo.has("lat") ? jo.getInt("lat") : -1;
        this.lon = jo.has("lon") ? jo.getInt("lon") : -1;
        this.city = jo.has("city") ? jo.getString("city") : "";
        // A blank or missing name leaves group null.
        if (city != null && city.trim().length() >= 1) {
            try {
                // pinyin4j returns readings such as "bei3" for a Chinese character, which gives
                // group "B". For a non-Chinese character it returns null, the indexing throws, and
                // the catch uses the character itself, so "paris" gives "P".
                String[] strArray = PinyinHelper.toHanyuPinyinStringArray(city.trim().charAt(0));
                group = strArray[0].trim().toUpperCase().substring(0, 1);
            } catch (Exception e) {
                group = city.trim().substring(0, 1).toUpperCase();
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads nothing from this instance. If an element fails with JSONException, the items added so
     * far are returned, and unparsable text yields an empty list.
     */
    public List<CityInfoItem> getCityInfo(String json) {
        List<CityInfoItem> list = new ArrayList<CityInfoItem>();
        try {
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                item = new CityInfoItem();
                JSONObject jo = ja.getJSONObject(i);
                item.activitys = jo.has("activitys") ? jo.getInt("activitys") : -1;
                item.cityCode = jo.has("cityCode") ? jo.getInt("cityCode") : -1;
                item.lat = jo.has("lat") ? jo.getInt("lat") : -1;
                item.lon = jo.has("lon") ? jo.getInt("lon") : -1;
                item.city = jo.has("city") ? jo.getString("city") : "";
                if (item.city != null && item.city.trim().length() >= 1) {
                    try {
                        String[] strArray = PinyinHelper.toHanyuPinyinStringArray(item.city.trim().charAt(0));
                        item.group = strArray[0].trim().toUpperCase().substring(0, 1);
                    } catch (Exception e) {
                        item.group = item.city.trim().substring(0, 1).toUpperCase();
                        e.printStackTrace();
                    }
                }
                list.add(item);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;

    }

}
