/*
 * Sends one Gson-parsed Volley request and reports its outcome through a ResultCallback. Set the
 * callback before calling load, so that onStart fires before the request is queued. The response
 * or error listener then reports once and clears the callback field, so a reused loader needs
 * setCallback again.
 */
package com.welravio.app.digitalcity.api;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.welravio.app.digitalcity.base.ResultCallback;
import com.welravio.app.digitalcity.bean.ProviderResult;

/**
 * 此类用于网络请求, 对于返回的结果进行处理.
 */

public class JsonLoader<T> {
    private ResultCallback<T> callback;
    private Class<T> type;

    public void setCallback(ResultCallback<T> redictCallback) {
        this.callback = redictCallback;
    }

    public Request<T> load(RequestQueue requestQueue, String url, final String jsonStr, Class<T> clazz) {
        // A null or empty body selects GET; any other body selects POST.
        int method = (jsonStr == null || jsonStr.equals("")) ? Request.Method.GET : Request.Method.POST;
        this.type = clazz;
        GsonRequest<T> request = new GsonRequest<T>(method,
                url, type, new Response.Listener<T>() {

            @Override
            public void onResponse(T response) {
                if (callback != null) {
                    // A null parsed response is reported as a failure with code "no_data".
                    if (response == null) {
                        //自定义返回码(string)
                        ProviderResult result = new ProviderResult("failure", "no_data");
                        callback.onFailure(result);
                    } else {
                        ProviderResult result = new ProviderResult("success", "success");
                        // A non-null response first passes a success ProviderResult to onFailure
                        // and then passes the parsed object to onSuccess.
                        callback.onFailure(result);

                        callback.onSuccess(response);
                    }
                    callback = null;
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (callback != null) {
                    ProviderResult result = new ProviderResult("failure", "net_error");
                    callback.onFailure(result);
                    callback = null;
                }

            }
        });

        // The param is also added for an empty string, even though that request goes out as GET.
        if (jsonStr != null)
            request.addParam("json", jsonStr);

        if (jsonStr != null) {
            String params = "?json=" + jsonStr;
        }
        if (callback != null) {
            callback.onStart();
        }


        // Without a queue nothing is sent and null is returned, even though onStart has already
        // run.
        if (requestQueue != null)
            requestQueue.add(request);
        else
            request = null;
        return request;
    }
}
