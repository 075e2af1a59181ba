package com.telriza.tamilactressalbum.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.telriza.tamilactressalbum.R;
import com.telriza.tamilactressalbum.TestBackend;
import com.telriza.tamilactressalbum.models.GalleryListResponse;
import com.telriza.tamilactressalbum.models.LoginResponse;
import com.telriza.tamilactressalbum.services.MyFirebaseInstanceIDService;
import com.telriza.tamilactressalbum.tools.MySharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private BackendServer server;
    private Context app;
    private CreateService service;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // written by MainActivity at every start
        MySharedPreferences.getInstance(app).add("version", "63", "string");
        service = ServiceGenerator.getClient().create(CreateService.class);
    }

    @Test
    public void bodyCarriesTheAppFieldsAndPagingEndsOnTheLastPage() {
        int albums = 0;
        int page = 1;
        // The loop follows the page number that each answer gives back and stops once it is 0 or
        // less, so 12 albums in total with a last request of page 2 means the backend splits them
        // over two pages.
        while (page > 0) {
            DefaultObject body = new DefaultObject(app);
            body.setAction("main_page");
            body.setType("Latest");
            body.setPage(page);
            GalleryListResponse result = service.getList(body).toBlocking().first().getResult();
            albums += result.getList().size();
            page = result.getPage();
        }
        assertEquals(12, albums);

        // This is the body of the most recent main_page request, which is the page-2 one.
        JsonObject sent = server.lastRequest("main_page");
        assertEquals("tamilactressapp", sent.get("app").getAsString());
        assertEquals(app.getString(R.string.auth_key), sent.get("auth_key").getAsString());
        assertEquals(app.getString(R.string.regid), sent.get("PROPERTY_REG_ID").getAsString());
        // The category is sent as a JSON array in string form, not as an array.
        assertEquals("[\"Kollywood\"]", sent.get("category").getAsString());
        assertEquals("63", sent.get("version").getAsString());
        assertEquals(2, sent.get("page").getAsInt());
        assertTrue(sent.has("timezone"));
    }

    @Test
    public void unknownTokenIsAnswered404() {
        DefaultObject body = new DefaultObject(app);
        body.setAction("check_subscription");
        body.setToken("no-such-token");
        body.setAccount_id("nobody");
        // The call itself returns normally, and the 404 is read from the status code inside the
        // result.
        LoginResponse response = service.check_subscription(body).toBlocking().first();
        assertEquals(404, response.getResult().getStatusCode());
    }

    @Test
    public void newTokenIsStoredUnderRegidAndRegistered() throws Exception {
        MyFirebaseInstanceIDService fcm = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        fcm.onNewToken("token-1");
        // Registration finishes on later looper tasks, so the main looper runs until the backend
        // holds the token, for at most ten seconds.
        TestBackend.idleUntil(() -> server.regIds().containsValue("token-1"));

        MySharedPreferences prefs = MySharedPreferences.getInstance(app);
        assertEquals("token-1", prefs.getString(app.getString(R.string.regid)));
        assertTrue(server.regIds().containsValue("token-1"));
        // the request body reads the id back from the same key, and no null key is written
        assertEquals("token-1", new DefaultObject(app).getRegid());
        // A lookup under the null key must come back empty.
        assertNull(prefs.getString(null));
    }
}
