/*
 * Gathers form fields through addParam into one map that getParams returns, so Volley sends them
 * as the encoded body of a POST or PUT, while the reply is still delivered as a plain string.
 */
package com.android.volley.toolbox;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's string request that carries POST params.
 */
public class FormStringRequest extends StringRequest {
    private final Map<String, String> params = new HashMap<String, String>();

    public FormStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
