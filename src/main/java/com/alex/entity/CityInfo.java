package com.alex.entity;

/**
 * The result type of the "citys" and "top_school" calls; InvokeResult reads their data by this name.
 */
public class CityInfo extends ParseObj {
}
