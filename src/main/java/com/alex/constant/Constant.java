/*
 * Holds the service base URL, a mutable static token field, and the login endpoint built from that
 * base.
 */
package com.alex.constant;

public class Constant {

    public final static String BaseUrl = "https://api.service.example/v1/";

    public static String tokenID = "";

    public static final String ACCOUNT_LOGIN_V3_URL = BaseUrl + "business/biz/loginv3";
}
