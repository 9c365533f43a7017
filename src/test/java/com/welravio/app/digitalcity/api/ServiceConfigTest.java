/*
 * Exercises ServiceConfig's parsing of a remote JSON config. It covers id lookups over the base
 * dataSource and services lists, the greeting check, and the redirect rules. Both tests share one
 * instance, so each parseConfig call must replace the previous index entirely.
 */
package com.welravio.app.digitalcity.api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceConfigTest {
    /**
     * getInstance hands both tests the same object, so only a later parseConfig call clears what
     * an earlier one loaded.
     */
    private final ServiceConfig config = ServiceConfig.getInstance();

    @Test
    public void lookupsByIdWithServicesWinningOverDataSource() {
        // Id x appears in both lists. The services entry must win, so getUrl(x) gives the b host
        // and its params can be read.
        config.parseConfig("{base:{dataSource:[{id:'feed.pre.api.url',url:'http://a/api'},{id:'x',url:'http://a/x'}],"
                + "services:[{id:'x',url:'http://b/x',params:{page:'3'}}]}}");
        assertEquals("http://a/api", config.getUrl("feed.pre.api.url"));
        assertEquals("http://b/x", config.getUrl("x"));
        assertEquals("3", config.getParam("x", "page"));
        assertNull(config.getUrl("missing"));
        assertFalse(config.hasGreeting());
        config.parseConfig("{base:{services:[{id:'feed.greeting',params:{title:'t'}}]}}");
        assertTrue(config.hasGreeting());
        assertNull("a new config drops the old index", config.getUrl("x"));
    }

    @Test
    public void redirectsByDeviceFirstThenByLastMatchingVersion() {
        config.parseConfig("{redirect:{devices:[{deviceId:{imei:'dev1'},configUrl:'http://dev'}],"
                + "versions:[{numbers:['1.0','1.1'],configUrl:'http://v1'},{numbers:['1.0'],configUrl:'http://v2'}]}}");
        // Device rules are checked before version rules: dev1 gets the device URL even though
        // version 1.0 also matches two version rules.
        assertEquals("http://dev", config.getConfigUrl("dev1", "1.0"));
        // Version 1.0 is listed in both rules and the later rule wins, giving v2. Version 1.1
        // matches only the first rule, giving v1, and 2.0 matches none, giving null.
        assertEquals("http://v2", config.getConfigUrl("other", "1.0"));
        assertEquals("http://v1", config.getConfigUrl("other", "1.1"));
        assertNull(config.getConfigUrl("other", "2.0"));
    }
}
