/*
 * An immutable pair of a drawable and a padding in pixels that widgets read as a skin: KonyLabel
 * applies the padding, and KonyCamera.applySkin applies the drawable.
 */
package app.vm.callback;

import android.graphics.drawable.Drawable;

/**
 * A skin: the drawable a widget shows and its padding in pixels.
 */
public class ButtonSkin {

    private final Drawable drawable;
    private final int padding;

    public ButtonSkin(Drawable drawable, int padding) {
        this.drawable = drawable;
        this.padding = padding;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getPadding() {
        return padding;
    }
}
