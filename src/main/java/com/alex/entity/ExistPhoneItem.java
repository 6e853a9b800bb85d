/*
 * Stores the raw response text as the phone value, with no JSON parsing or trimming.
 */
package com.alex.entity;

public class ExistPhoneItem extends ParseObj {
    public String phone;

    @Override
    public void ParseString(String strData) {
        this.phone = strData;
    }
}
