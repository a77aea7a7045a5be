/*
 * Holds the slant settings for DiagonalLayout. They are read once from the DiagonalLayout styled
 * attributes in the constructor and changed later through setters, and DiagonalLayout reads them
 * on every refresh.
 */
package com.norbelor.game.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.norbelor.game.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DiagonalLayoutSettings {
    private float elevation;

    /**
     * Overwritten in the constructor, which falls back to 14 when the attribute is absent.
     */
    private float angle = 15;
    private
    @Position
    int position = 4;
    private
    @Direction
    int direction = 1;
    private boolean marginAdjusted;

    DiagonalLayoutSettings(Context context, AttributeSet attrs) {
        // No default style is applied; recycle sits in finally so the TypedArray is returned even
        // if a read throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DiagonalLayout, 0,
                0);
        try {
            angle = typedArray.getFloat(R.styleable.DiagonalLayout_diagonal_angle, 14);
            position = typedArray.getInt(R.styleable.DiagonalLayout_diagonal_position, 4);
            marginAdjusted = typedArray.getBoolean(R.styleable.DiagonalLayout_diagonal_handleMargins,
                    false);
            direction = typedArray.getInt(R.styleable.DiagonalLayout_diagonal_slantDirection, 1);
        } finally {
            typedArray.recycle();
        }
    }

    public float getElevation() {
        return elevation;
    }

    /**
     * Set by DiagonalLayout from the view's own elevation, not from attributes.
     */
    public void setElevation(float elevation) {
        this.elevation = elevation;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public boolean isMarginAdjusted() {
        return marginAdjusted;
    }

    public int getPosition() {
        return position;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * Source-retained marker annotations with no members; they only label int parameters and are
     * gone after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Direction {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Position {
    }

}
