/*
 * Stroked text view whose colour steps through eight shades, one shade for every two levels.
 */
package com.norbelor.game.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class LevelTextView extends StrokeTextView {
    private String[] levelColors = {"#80FF00", "#00FFE2", "#003BFF", "#D800FF", "#FF0000", "#FFB100", "#F5FF00", "#000000"};

    public LevelTextView(Context context) {
        super(context);
    }

    public LevelTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Level 0 and levels 1–2 use index 0, levels 3–4 use index 1, and so on up to levels 15–16 at
     * index 7; for example, level 5 is odd, so it uses 5 / 2 = 2. Only nonzero levels set alpha
     * 0.87, and level 0 does not reset it.
     */
    public void setLevel(int level) {

        if (level == 0) {
            setTextColor(Color.parseColor(levelColors[0]));
        } else {
            if (level % 2 == 0) {
                setTextColor(Color.parseColor(levelColors[level / 2 - 1]));

            } else {
                setTextColor(Color.parseColor(levelColors[level / 2]));

            }
            setAlpha(.87f);
        }

    }
}
