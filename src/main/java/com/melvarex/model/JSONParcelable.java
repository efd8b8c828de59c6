/*
 * Declares the two-way JSON contract that model classes such as IssueCategory implement.
 */
package com.melvarex.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model object that can be filled from, and written back to, a JSON object.
 */
public interface JSONParcelable {
    void fillObjectFromJSON(JSONObject json) throws JSONException;

    JSONObject parseToJSON();
}
