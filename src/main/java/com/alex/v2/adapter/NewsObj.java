package com.alex.v2.adapter;

import com.alex.v2.entity.ItemNews;

import java.util.ArrayList;

/**
 * 单个新闻对象
 *
 */
public class NewsObj {
    // 新闻类型 1:新闻
    public int type;
    // 新闻
    public ItemNews.Define news;
    // banner集合
    public ArrayList<ItemNews.Define> banners;
}
