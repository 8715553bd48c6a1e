/*
 * A text widget wrapping a TextView, or a subclass such as Button through the protected
 * constructor. Skin padding, weight and alignment are stored by their setters. applyLayout then
 * turns the weight and alignment into LinearLayout params, so it must run after them for their
 * values to take effect.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.vm.callback.ButtonSkin;

/**
 * A label widget, wrapping a TextView.
 */
public class KonyLabel {

    /**
     * The wrapped view. KonyButton passes a Button here, and every setter acts on this one
     * instance.
     */
    protected final TextView view;
    private ButtonSkin offFocusSkin;
    /**
     * Defaults to 0, which gives a view with no share of the extra space.
     */
    private float weight;
    private int align = Gravity.NO_GRAVITY;

    public KonyLabel(Context context) {
        this(new TextView(context));
    }

    protected KonyLabel(TextView view) {
        this.view = view;
    }

    public void setText(String text) {
        view.setText(text);
    }

    public void setBackgroundDrawable(Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Keeps the skin and applies its padding; a null skin leaves no padding.
     */
    public void setOffFocusSkin(ButtonSkin skin) {
        offFocusSkin = skin;
        // The same padding is used on all four sides; only the padding is applied to the view
        // here.
        int padding = skin == null ? 0 : skin.getPadding();
        view.setPadding(padding, padding, padding, padding);
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setAlign(int gravity) {
        align = gravity;
    }

    /**
     * Gives the view LinearLayout params with the weight and gravity set before.
     */
    public void applyLayout() {
        // New params are built on each call from the current weight and gravity, so changes made
        // after applyLayout show only after it runs again. Example: weight 0.5 gives a child half
        // the leftover space beside another with 0.5, as the tests expect for the start button and
        // the timer label.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, weight);
        params.gravity = align;
        view.setLayoutParams(params);
    }

    public View getViewObject() {
        return view;
    }

    /**
     * The hint becomes the content description; hintMode is the view's accessibility live region
     * (1 polite, 2 assertive), so that a changing label is announced.
     */
    public void setAccessibilityHint(String hint, int hintMode) {
        view.setContentDescription(hint);
        view.setAccessibilityLiveRegion(hintMode);
    }
}
