/*
 * Holds the envelope of a single-item response: code, message and the raw data text. When data is
 * itself a JSON object, it also holds a city code and name read from it. ParseData stores the raw
 * text and reads the envelope. Only when code is 0 and data is non-empty does it create a T by
 * reflection and hand it the data text.
 */
package com.alex.v2.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class BCResult<T extends IJsonParse>{
    public int code;
    public String message;
    public String data;
    public String cityCode;
    public String city;
    public T item;
    public String jsonStr;
    public BCResult(){}
    public void ParseData(Class<T> typeClass,String json){
        jsonStr=json;
        this.ParseBase(json);
        if (this.code==0) {
            if (this.data.length() > 0) {
                try {
                    // newInstance needs a no-argument constructor. A failure here leaves item
                    // null, while a JSONException from Parse leaves item set but only partly
                    // filled.
                    item = typeClass.newInstance();
                    item.Parse(this.data);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                     e.printStackTrace();
                }
            }
        }
    }

    private void ParseBase(String json) {
        try {
            JSONObject jo=new JSONObject(json);
            this.code=jo.has("code") ? jo.getInt("code"):-1;
            this.data=jo.has("data") ? jo.getString("data"):"";
            this.message = jo.has("message") ? jo.getString("message"): "";
            // code, data and message are assigned before this line. If data is not a JSON object
            // (an array, plain text or empty), the exception is caught with those fields already
            // set, and cityCode and city stay null on a fresh result.
            JSONObject whereObj=new JSONObject(this.data);
            this.cityCode=whereObj.has("code")?whereObj.getString("code"):null;
            this.city=whereObj.has("name")?whereObj.getString("name"):null;
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }
 }
