/*
 * Checks the order in which JsonLoader reports to its callback, first for a good server reply and
 * then, after the server stops, for a network failure.
 */
package com.welravio.app.digitalcity.api;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.welravio.app.digitalcity.AppTest;
import com.welravio.app.digitalcity.base.ResultCallback;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.ResultBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class JsonLoaderTest extends AppTest {
    /**
     * Collects callback events in order across both loads, so the second load's events follow the
     * first's.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Builds a new loader each time, but all of them share calls. It waits until at least two new
     * entries arrive: the start plus one outcome.
     */
    private void load(RequestQueue queue) throws InterruptedException {
        JsonLoader<ResultBean> loader = new JsonLoader<>();
        loader.setCallback(new ResultCallback<ResultBean>() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onFailure(ProviderResult result) {
                calls.add(result.getStatus() + ":" + result.getMessage());
            }

            @Override
            public void onSuccess(ResultBean content) {
                calls.add("success:" + content.getStatus());
            }
        });
        int before = calls.size();
        loader.load(queue, server.base() + "/api", "{\"mode\":\"probe\"}", ResultBean.class);
        waitFor(() -> calls.size() > before + 1);
    }

    @Test
    public void successReportsSuccessResultThenContentAndNetworkErrorReportsFailure() throws Exception {
        // In mode probe the server answers with an empty ok object.
        server.mode("probe", (req, token) -> StandInServer.ok(new JsonObject()));
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        load(queue);
        // A success yields three entries: start, then onSuccess twice, each with status "success".
        waitFor(() -> calls.size() == 3);
        assertEquals(Arrays.asList("start", "success:success", "success:success"), calls);
        server.stop();
        // With the server stopped, the same queue gets start and then failure with status failure
        // and message net_error. subList(3, 5) picks out this second load's entries.
        load(queue);
        assertEquals(Arrays.asList("start", "failure:net_error"), calls.subList(3, 5));
    }
}
