/*
 * Collects named request parameters, posts them through HttpHelper.Post2 and turns the response
 * text into a typed result. Parameters build up in two parallel lists until clearParam is called,
 * so reusing one instance for a second request also resends the earlier parameters. invoke fills a
 * BCResult holding one parsed item, and invokePaging fills a BCResultPaging holding a list. Both
 * catch any exception and return it as code -1 with a fixed network-failure message instead of
 * throwing.
 */
package com.alex.v2.entity;

import android.content.Context;

import com.alex.http.HttpHelper;

import java.util.ArrayList;
import java.util.List;

public class BCInvoke {
    private Context context;
    /**
     * Index i of paramList pairs with index i of valueList; every setParam appends to both so
     * their lengths stay equal, and a repeated name is appended again rather than replaced.
     */
    private List<String> paramList = new ArrayList<String>();
    private List<String> valueList = new ArrayList<String>();
    public BCInvoke(Context context){
        this.context=context;
    }
    public void setParam(String paramName,String value){
        this.paramList.add(paramName);
        this.valueList.add(value);
    }
    /**
     * The numeric and boolean overloads store the value as text, for example 2 becomes "2", 1.5
     * becomes "1.5" and true becomes "true".
     */
    public void setParam(String paramName,int value){
        this.paramList.add(paramName);
        this.valueList.add(Integer.toString(value));
    }
    public void setParam(String paramName,double value){
        this.paramList.add(paramName);
        this.valueList.add(Double.toString(value));
    }
    public void setParam(String paramName,boolean value){
        this.paramList.add(paramName);
        this.valueList.add(Boolean.toString(value));
    }
    public void clearParam(){
        this.paramList.clear();
        this.valueList.clear();
    }
    public <T extends IJsonParse>  BCResult<T> invoke( Class<T> typeClass){
        BCResult<T> result=new BCResult<T>();
        try{
            // The lists are passed as they are, so whatever was set before this call, including
            // earlier requests' parameters, is sent.
            String strRet= HttpHelper.Post2(paramList,valueList,context);
            result.ParseData(typeClass,strRet);
        }
        catch (Exception e){
            e.printStackTrace();
            // -1 marks a local failure, the same value ParseBase gives a response with no code
            // key.
            result.code=-1;
            result.message="亲，网络不给力啊";
        }
        return result;
    }
    public <T extends IJsonParse> BCResultPaging<T> invokePaging(Class<T> typeClass){
        BCResultPaging<T> result=new BCResultPaging<T>();
        try{
            String strRet=HttpHelper.Post2(paramList,valueList,context);
            result.ParseData(strRet,typeClass);
        }
        catch (Exception e){
            e.printStackTrace();
            result.code=-1;
            result.message="亲，网络不给力啊";
        }
        return result;
    }
}
