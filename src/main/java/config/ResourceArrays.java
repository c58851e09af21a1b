/*
 * Fixed tables that are indexed by saved integer settings. The widget tests save back_color_key 2
 * and timer_color_key 3 and expect backColors[2] and clockFgColors[3] to be drawn. Any saved index
 * must stay below its array's length.
 */
package config;

import android.graphics.Color;

import com.landalin.christmasstimer.R;

/**
 * The choices that both settings screens offer and the widget draws. The screens save positions
 * in these arrays, so their order must stay.
 */
public final class ResourceArrays {
    public static final int[] backColors = {
            R.drawable.back_0, R.drawable.back_1, R.drawable.back_2,
            R.drawable.back_3, R.drawable.back_4, R.drawable.back_5};

    /** Font paths in the app's assets. */
    public static final String[] fontNames = {
            "fonts/DejaVuSans-ExtraLight.ttf", "fonts/DejaVuSerifCondensed.ttf", "fonts/DejaVuSansMono-Bold.ttf"};

    /**
     * Full ARGB ints with an opaque alpha byte. They therefore compare equal to pixels read back
     * from a drawn bitmap, as the widget test does.
     */
    public static final int[] clockFgColors = {
            Color.WHITE, Color.BLACK, 0xFFFFC107, 0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA, 0xFFFF7043};
}
