/*
 * A button widget: the Button goes to KonyLabel's protected constructor, so the inherited text,
 * skin, weight and layout methods all act on the Button.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * A button widget, wrapping a Button.
 */
public class KonyButton extends KonyLabel {

    public KonyButton(Context context, int type) {
        super(new Button(context));
    }

    public void setEnabled(boolean enabled) {
        view.setEnabled(enabled);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    /**
     * Sets only the content description. Unlike KonyLabel's two-argument form, it leaves the live
     * region unchanged.
     */
    public void setAccessibilityHint(String hint) {
        view.setContentDescription(hint);
    }
}
