/*
 * Checks that ContentCache keeps loaded pages per category view, answers a cached page without a
 * request, and drops the pages of every view when a load asks for refresh. The response handler
 * stamps each title with a running request count, so a cached answer shows up as an old number.
 * seen records every callback result in order. Because the cache is a singleton that outlives each
 * test, every test starts with a refreshing load.
 */
package com.welravio.app.digitalcity.cache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welravio.app.digitalcity.AppTest;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.bean.content.Content;
import com.welravio.app.digitalcity.http.RequestResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class ContentCacheTest extends AppTest {
    /**
     * JUnit creates a new instance for each test, so these two fields start empty and at zero in
     * both tests.
     */
    private final List<String> seen = new ArrayList<>();
    private int requests;

    private ResponseCallback<Content> callback() {
        return new ResponseCallback<Content>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(RequestResult result, Content data) {
                // Records the first item's title on success and "failure" otherwise, so the list
                // shows both the order of results and where each came from.
                seen.add(result.isSuccess() ? data.getContent().getItems()[0].getTitle() : "failure");
            }
        };
    }

    /**
     * The two views differ only in their menuId, which is the only value the handler reads back
     * besides the page number.
     */
    private static CategoryTargetView view(String menuId) {
        CategoryTargetView view = new CategoryTargetView();
        view.setMenuId(menuId);
        return view;
    }

    @Test
    public void pagesAreCachedPerViewAndRefreshClearsEveryView() throws Exception {
        server.mode("content", (req, token) -> {
            requests++;
            JsonArray all = new JsonArray();
            for (int i = 0; i < 20; i++) {
                JsonObject item = new JsonObject();
                // A title reads menuId, index and request number, for example "news 0 #1" for the
                // first item of the first request.
                item.addProperty("title", StandInServer.str(req, "menuId") + " " + i + " #" + requests);
                all.add(item);
            }
            // The whole list of 20 goes to page(), which picks the slice for the requested
            // currentPage.
            return StandInServer.page(all, StandInServer.str(req, "currentPage"));
        });
        loadConfig();
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        ContentCache cache = ContentCache.getInstance();
        CategoryTargetView news = view("news");
        CategoryTargetView video = view("video");
        // The refresh flag clears anything left in the singleton by an earlier test.
        cache.load(queue, callback(), news, 0, true);
        waitFor(() -> seen.size() == 1);
        cache.load(queue, callback(), news, 1);
        waitFor(() -> seen.size() == 2);
        cache.load(queue, callback(), video, 0);
        waitFor(() -> seen.size() == 3);
        // There is no waitFor here: a cached page must reach the callback within this call, so
        // seen already holds 4 entries.
        cache.load(queue, callback(), news, 0);
        assertEquals("a cached page is answered at once", 4, seen.size());
        assertEquals(3, requests);
        assertEquals("news 0 #1", seen.get(3));
        // Page 1 begins with item 15 and comes from request 2.
        assertEquals("news 15 #2", seen.get(1));
        // A refresh skips the cache, so page 0 is fetched again as request 4.
        cache.load(queue, callback(), news, 0, true);
        waitFor(() -> seen.size() == 5);
        assertEquals("news 0 #4", seen.get(4));
        // The video page was cached after request 3, but it costs request 5 now, proving the
        // refresh cleared it as well.
        cache.load(queue, callback(), video, 0);
        waitFor(() -> seen.size() == 6);
        assertEquals("refresh dropped the other view's pages too", 5, requests);
    }

    @Test
    public void aFailedPageIsFetchedAgain() throws Exception {
        server.mode("content", (req, token) -> {
            // The post-increment makes only the first request fail. Every later one returns a
            // one-item page.
            if (requests++ == 0) {
                JsonObject unreadable = StandInServer.fail("busy");
                // Adds a plain string content field to the failure response, so the callback is
                // reached with isSuccess() false.
                unreadable.addProperty("content", "busy");
                return unreadable;
            }
            JsonObject item = new JsonObject();
            item.addProperty("title", "news 0");
            JsonArray all = new JsonArray();
            all.add(item);
            return StandInServer.page(all, StandInServer.str(req, "currentPage"));
        });
        loadConfig();
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        CategoryTargetView news = view("news");
        ContentCache.getInstance().load(queue, callback(), news, 0, true);
        waitFor(() -> seen.size() == 1);
        // The load has no refresh flag, yet it still reaches the server, because the failed result
        // was not kept in the cache.
        ContentCache.getInstance().load(queue, callback(), news, 0);
        waitFor(() -> seen.size() == 2);
        assertEquals(Arrays.asList("failure", "news 0"), seen);
    }
}
