package com.norbelor.game.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.norbelor.game.data.entity.IncreasedBombsAndXpModel;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.support.Jobs;
import com.norbelor.game.support.Jobs.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Registers a user with the stand-in backend and reads it back, through the app's own
 * GameVideoFacade, NetworkCenter and okhttp layer.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInBackendTest {

    @Before
    public void startBackend() throws Exception {
        Jobs.startBackend();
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
}
