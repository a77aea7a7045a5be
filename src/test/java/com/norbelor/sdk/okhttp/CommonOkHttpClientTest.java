package com.norbelor.sdk.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.entity.ChallengeModel;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.domain.repository.network.http.HttpConstants;
import com.norbelor.game.domain.repository.network.http.NetworkCenter;
import com.norbelor.sdk.util.JsonToBeanParser;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * NetworkCenter over the okhttp layer against a loopback server, then the reply parsed as
 * GameVideoFacade parses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonOkHttpClientTest {

    @Test
    public void loadsChallengesAndParsesThem() throws Exception {
        final String[] query = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/challenges", exchange -> {
            query[0] = exchange.getRequestURI().getQuery();
            byte[] body = ("{\"code\":200,\"ts\":1546300800000,\"result\":[{\"id\":\"3\",\"title\":\"Headshots\","
                    + "\"totalBonus\":50.5,\"videos\":[{\"id\":\"v1\",\"videoId\":11,\"user\":{\"id\":5,\"name\":\"ann\","
                    + "\"followed\":true},\"tags\":[{\"id\":2,\"title\":\"fps\"}]}]}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String oldBase = HttpConstants.apiBaseUrl;
        HttpConstants.apiBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        final List<Object> results = new ArrayList<>();
        try {
            NetworkCenter.loadChallenges(10, 1, new NetworkCenter.BangbangWebApiListener() {
                @Override
                public void handleFailed(GameVideoException exception) {
                    results.add(exception);
                }

                @Override
                public void handleSuccess(Object result) {
                    results.add(result);
                }
            });
            // the reply is handed over on the main looper
            for (int i = 0; i < 500 && results.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            HttpConstants.apiBaseUrl = oldBase;
            server.stop(0);
        }

        assertEquals("page=1&size=10", query[0]);
        assertEquals(1546300800000L, NetworkCenter.lastServerTime);
        assertTrue(String.valueOf(results), results.size() == 1 && results.get(0) instanceof JSONArray);
        ChallengeModel challenge = JsonToBeanParser.parse(((JSONArray) results.get(0)).getJSONObject(0), ChallengeModel.class);
        assertEquals("Headshots", challenge.title);
        assertEquals(50.5, challenge.totalBonus, 0);
        VideoModel video = challenge.getVideos().get(0);
        assertEquals(11, video.videoId);
        assertEquals("ann", video.getUser().name);
        assertTrue(video.getUser().followed);
        assertEquals("fps", video.getTags().get(0).title);
    }
}
