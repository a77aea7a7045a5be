package com.norbelor.game.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.text.TextUtils;

import com.norbelor.game.data.entity.IncreasedBombsAndXpModel;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.domain.repository.network.http.HttpConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import standin.backend.StandInBackend;

/**
 * Registers a user with the stand-in backend and reads it back, through the app's own
 * GameVideoFacade, NetworkCenter and okhttp layer.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInBackendTest {

    @Before
    public void startBackend() throws Exception {
        String backend = StandInBackend.start();
        HttpConstants.apiBaseUrl = backend + "/api/v1";
        HttpConstants.uploadHost = backend.substring("http://".length());
    }

    @After
    public void stopBackend() {
        StandInBackend.stop();
    }

    @Test
    public void registersAUserAndReadsItBack() throws Exception {
        UserModel model = new UserModel();
        model.setThirdId("test-player-1");
        model.setName("Test Player");
        model.setEmail("player@example.com");
        model.setSource("google.com");
        Reply<ArrayList<Object>> login = new Reply<>();
        GameVideoFacade.shareInstance().userLogin(model, login);
        ArrayList<Object> data = login.await();
        UserModel registered = (UserModel) data.get(0);
        IncreasedBombsAndXpModel bonus = (IncreasedBombsAndXpModel) data.get(1);
        assertEquals("Test Player", registered.getName());
        assertFalse(TextUtils.isEmpty(registered.getToken()));
        assertTrue(bonus.getBombNew() > 0);

        Reply<UserModel> detail = new Reply<>();
        GameVideoFacade.shareInstance().loadUserDetail(detail);
        UserModel read = detail.await();
        assertNotNull(read);
        assertEquals(registered.getId(), read.getId());
        assertEquals("test-player-1", read.getThirdId());
        assertEquals("Test Player", read.getName());
        assertEquals(bonus.getBombNew(), read.getBombValue());
    }

    /** Keeps one reply, which the okhttp layer delivers on the main looper. */
    private static class Reply<T> implements DataRequestListener.DataListener<T> {
        private T data;
        private GameVideoException error;
        private boolean done;

        @Override
        public void beginRequest() {
        }

        @Override
        public void success(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void failed(GameVideoException e) {
            error = e;
            done = true;
        }

        T await() throws InterruptedException {
            for (int i = 0; i < 200 && !done; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            if (!done)
                fail("no reply from the stand-in backend");
            if (error != null)
                fail("request failed with code " + error.code + ": " + error.getMessage());
            return data;
        }
    }
}
