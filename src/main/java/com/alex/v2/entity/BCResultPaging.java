/*
 * Holds the envelope of a paged response and the items of one page. ParseData stores the raw text
 * and reads code, message and data. Only when code is 0 and data is non-empty does it parse data
 * as an object carrying page counters and a results array. Each array element is handed as text to
 * a fresh T created by reflection and appended to list.
 */
package com.alex.v2.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BCResultPaging<T extends IJsonParse>{
    public int code;
    public String message;
    public String data;
    public String jsonStr;

    /**
     * Each counter defaults to 0 when its key is absent, and all of them stay 0 when code is
     * non-zero or data is empty.
     */
    public int maxResults;
    public int next;
    public int pageCount;
    public int pageNo;
    public int prev;
    public int size;
    public int totalCount;

    /**
     * list is created once and only appended to, so calling ParseData twice on one instance adds
     * the second page after the first.
     */
    public ArrayList<T> list = new ArrayList<T>();
    public BCResultPaging(){ }
    public void ParseData(String json,Class<T> typeClass){
        jsonStr=json;
        this.ParseBase(json);
        if (this.code==0){
            if(this.data.length()>0){
                try{
                    JSONObject jo=new JSONObject(this.data);
                    this.maxResults=jo.has("maxResults") ? jo.getInt("maxResults"): 0;
                    this.next=jo.has("next") ? jo.getInt("next"):0;
                    this.pageCount=jo.has("pageCount") ? jo.getInt("pageCount"):0;
                    this.pageNo=jo.has("pageNo") ? jo.getInt("pageNo"):0;
                    this.prev=jo.has("prev") ? jo.getInt("prev"):0;
                    this.size=jo.has("size") ? jo.getInt("size"):0;
                    this.totalCount=jo.has("totalCount") ? jo.getInt("totalCount"):0;

                    if (jo.has("results")){
						JSONArray jsonData= jo.getJSONArray("results");
                        for (int i=0;i<jsonData.length();i++){
                            // A reflection failure skips only that element. A JSONException from
                            // Parse is not caught here; it ends the loop at the outer catch, and
                            // items already added are kept.
                            try {
                                T item=typeClass.newInstance();
                                item.Parse(jsonData.getString(i));
                                list.add(item);
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }
    private void ParseBase(String json) {
        try {
            JSONObject jo=new JSONObject(json);
            // A missing code becomes -1, which the code==0 check in ParseData treats as a failure.
            this.code=jo.has("code") ? jo.getInt("code"):-1;
            this.data=jo.has("data") ? jo.getString("data"):"";
            this.message = jo.has("message") ? jo.getString("message"): "";
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
