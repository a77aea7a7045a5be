package com.norbelor.game.util;

import android.widget.Toast;

import com.norbelor.game.R;
import com.norbelor.game.application.AppSettings;
import com.norbelor.game.application.GameApplication;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.IncreasedBombsAndXpModel;
import com.norbelor.game.data.listener.DataRequestListener;

/**
 * Daily rewards: the signed-in user gets bombs/XP for the first open of a day (0) and for 10, 30
 * and 60 minutes in the foreground; the gain is shown in a toast.
 */
public class IncreaseUserBombsOrExperienceUtils {

    public static void increase(int minutes) {
        // The minutes value is passed through unchanged; the reply says what was granted.
        GameVideoFacade.shareInstance().increaseUserBombs(minutes, new DataRequestListener.DataListener<IncreasedBombsAndXpModel>() {
            @Override
            public void beginRequest() {
            }

            @Override
            public void success(IncreasedBombsAndXpModel increased) {
                // A null reply means nothing was granted, so no toast is shown.
                if (increased == null) {
                    return;
                }
                // Same toast as the one for a sign-in
                String increasedTips = "";
                // Only positive gains are listed; when both are zero, no toast appears.
                if (increased.getBombNew() > 0) {
                    increasedTips += GameApplication.getInstance().getString(R.string.increased_user_bombs, increased.getBombNew());
                }
                if (increased.getXpNew() > 0) {
                    // A tab separates the XP part, and the text starts with it when there are no
                    // new bombs.
                    increasedTips += "\t" + GameApplication.getInstance().getString(R.string.increased_user_experience, increased.getXpNew());
                }
                // Uses the application context, so the toast does not depend on any screen still
                // being open.
                if (increasedTips.length() > 0)
                    Toast.makeText(GameApplication.getInstance(), increasedTips, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failed(GameVideoException e) {
                // Failures are only logged; nothing is retried here.
                e.printStackTrace();
            }
        });
    }

    /**
     * Records a reward the server has already granted. 0 is today's first open, granted with the
     * sign-in reply, so today counts as opened and increase(0) is not sent again today.
     */
    public static void setIncreaseState(int minutes) {
        // Any other minute value records nothing.
        if (minutes == 0) {
            AppSettings.setStartAppDate(GameApplication.getInstance());
        }
    }
}
