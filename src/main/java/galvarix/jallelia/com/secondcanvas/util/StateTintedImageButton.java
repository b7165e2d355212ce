/*
 * Image button whose background is wrapped in a stateful layer drawable that recolours it while
 * pressed and fades it while disabled. The colour comes from the pushedColor styled attribute or
 * from setPushedColor. setBackgroundDrawable wraps any background while pushedColor is non-null
 * and passes it through unchanged when it is null. The wrapper builds its pressed filter from
 * pushedColor when the wrapper is created, so a colour change only takes effect once the
 * background is wrapped again.
 */
package galvarix.jallelia.com.secondcanvas.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import galvarix.jallelia.com.secondcanvas.R;

public class StateTintedImageButton extends AppCompatImageButton {

    /**
     * Field initializers run after super(), so a setBackgroundDrawable call made during super
     * construction still sees this as null and leaves that background unwrapped.
     */
    String pushedColor = "#ffffff";

    public StateTintedImageButton(Context context) {
        super(context);
        init(context, null);
    }

    public StateTintedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public StateTintedImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Without attributes the default colour is kept, and the background is not wrapped again
        // here.
        if (attrs == null) {
            return;
        }

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.StateTintedImageButton, 0, 0);

        try {
            // getString gives null when the attribute is absent, which turns wrapping off for this
            // and later backgrounds.
            pushedColor = a.getString(R.styleable.StateTintedImageButton_pushedColor);
        } finally {
            a.recycle();
        }

        // Re-apply the current background so it gets wrapped in the tinting drawable
        //noinspection deprecation
        setBackgroundDrawable(getBackground());
    }

    public void setPushedColor(String pushedColor) {
        this.pushedColor = pushedColor;
        // Layer 0 is unwrapped first, so the new wrapper holds the plain drawable and not a
        // wrapper inside a wrapper; a null colour leaves the plain drawable in place.
        Drawable background = getBackground();
        if (background instanceof SAutoBgButtonBackgroundDrawable) {
            background = ((SAutoBgButtonBackgroundDrawable) background).getDrawable(0);
        }
        //noinspection deprecation
        setBackgroundDrawable(background);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {

        if (pushedColor != null) {
            SAutoBgButtonBackgroundDrawable smartBackground = new SAutoBgButtonBackgroundDrawable(background);
            super.setBackgroundDrawable(smartBackground);
        } else {
            super.setBackgroundDrawable(background);
        }
    }

    /**
     * Custom Drawable Class (inner) that handles setting the different color filter when a button
     * is pressed or disabled.
     */
    protected class SAutoBgButtonBackgroundDrawable extends LayerDrawable {

        /**
         * Alpha out of 255 used while disabled, about 39% opacity.
         */
        protected int _disabledAlpha = 100;
        /**
         * Multiplying by black zeroes every RGB channel and adding pushedColor sets it, so pressed
         * pixels take the pushed colour and keep their own alpha; the outer field is read when the
         * drawable is built, and Color.parseColor throws on a string it cannot parse.
         */
        protected ColorFilter _pressedFilter = new LightingColorFilter(Color.parseColor("#000000"), Color.parseColor(pushedColor));

        public SAutoBgButtonBackgroundDrawable(Drawable d) {
            super(new Drawable[]{d});
        }

        @Override
        protected boolean onStateChange(int[] states) {

            int states_counter = 0;

            boolean enabled = false;
            boolean pressed = false;

            int enabled_state = android.R.attr.state_enabled;
            int pressed_state = android.R.attr.state_pressed;

            // Only state_enabled and state_pressed matter: {state_enabled, state_pressed} gives
            // the pressed filter at alpha 255, while any array without state_enabled gives alpha
            // 100, pressed or not.
            while (states.length > states_counter) {
                int state = states[states_counter];

                if (state == enabled_state) {
                    enabled = true;
                } else if (state == pressed_state) {
                    pressed = true;
                }

                states_counter++;
            }

            // Mutating first keeps the filter and alpha changes on this drawable instead of
            // spreading them to others that share its constant state.
            mutate();

            if (enabled && pressed) {
                setColorFilter(_pressedFilter);
                setAlpha(255);
            } else if (!enabled) {
                setColorFilter(null);
                setAlpha(_disabledAlpha);
            } else {
                setColorFilter(null);
                setAlpha(255);
            }

            invalidateSelf();
            return super.onStateChange(states);
        }

        /**
         * Reporting stateful even when the wrapped drawable is not stateful keeps state changes
         * arriving at onStateChange.
         */
        @Override
        public boolean isStateful() {
            return true;
        }
    }
}
