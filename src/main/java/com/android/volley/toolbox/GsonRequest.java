/*
 * Decodes the reply bytes as text using the charset named in the response headers, or UTF-8 when
 * none is named, and has Gson turn that text into an instance of clazz. The object travels in a
 * Response together with a cache entry built from the headers, and Volley later passes it to
 * deliverResponse and so to the listener. An unknown charset or malformed JSON is returned as a
 * ParseError, which reaches the error listener instead.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's Gson request: the reply body is parsed into the given class; POST params are sent as a form.
 */
public class GsonRequest<T> extends Request<T> {
    private final Class<T> clazz;
    private final Response.Listener<T> listener;
    /**
     * Starts as an empty map owned by the request. After setParams it is the caller's map, so
     * later addParam calls write into that map.
     */
    private Map<String, String> params = new HashMap<String, String>();

    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new Gson().fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
