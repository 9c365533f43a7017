/*
 * Checks the JSON request bodies that RequestBuilder returns as strings, parsed back with org.json
 * so each field can be read by name. One test covers content paging and the mode switch for the
 * polling menu. The other covers comment and reply bodies, which carry the parent member in
 * different fields and leave out fields that have no value.
 */
package com.welravio.app.digitalcity.api;

import com.welravio.app.digitalcity.bean.category.CategoryTargetView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {
    @Test
    public void contentPagesAreFifteenAndPollingMenuSwitchesMode() throws Exception {
        CategoryTargetView view = new CategoryTargetView();
        view.setMenuId("news");
        view.setId("7");
        // Page index 2 comes back unchanged as currentPage, so the builder does not shift pages
        // from zero to one.
        JSONObject body = new JSONObject(RequestBuilder.buildContentParams(view, 2));
        assertEquals("android", body.getString("terminal"));
        assertEquals("content", body.getString("mode"));
        assertEquals("7", body.getString("categoryId"));
        assertEquals("15", body.getString("pageSize"));
        assertEquals("2", body.getString("currentPage"));
        // The same view object is reused here. Menu polling replaces the mode, and the empty id
        // makes the builder drop categoryId rather than send an empty value.
        view.setMenuId("polling");
        view.setId("");
        body = new JSONObject(RequestBuilder.buildContentParams(view, 0));
        assertEquals("pollingactivity", body.getString("mode"));
        assertFalse("an empty category is left out", body.has("categoryId"));
    }

    @Test
    public void commentAndReplyCarryTheParentInDifferentFieldsAndUnsetFieldsAreLeftOut() throws Exception {
        // A null last argument leaves both star and memberParentId out of a comment body; passing
        // m0 instead puts it in star.
        JSONObject comment = new JSONObject(RequestBuilder.buildFollowSendParams("news", "5", "m1", "hi", null));
        assertEquals("sendfollow", comment.getString("mode"));
        assertEquals("hi", comment.getString("content"));
        assertFalse(comment.has("star"));
        assertFalse(comment.has("memberParentId"));
        assertEquals("m0", new JSONObject(RequestBuilder.buildFollowSendParams("news", "5", "m1", "hi", "m0")).getString("star"));
        // A reply takes the parent member as its fourth argument and sends it as memberParentId,
        // never as star.
        JSONObject reply = new JSONObject(RequestBuilder.buildReplyParams("post", "5", "m1", "m0", "re"));
        assertEquals("m0", reply.getString("memberParentId"));
        assertFalse(reply.has("star"));
    }
}
