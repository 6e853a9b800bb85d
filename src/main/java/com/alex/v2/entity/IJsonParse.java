/*
 * Contract for result types: fill the object's fields from the given JSON text.
 */
package com.alex.v2.entity;

import org.json.JSONException;

public interface IJsonParse {
    void Parse(String strJson) throws JSONException;
}
