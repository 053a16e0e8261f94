/* Stand-in for the Facebook SDK's GraphResponse: the JSON that a Graph request answered. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    public final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
