/*
 * Builds the widget's background bitmap and redraws a widget. backTint scales a drawable to a
 * requested size, and blur smooths it with a two-pass box blur into a new bitmap. The widget tests
 * repeat the same backTint-then-blur chain to match the background the widget draws. updateWidget
 * hands a freshly built view to AppWidgetManager.
 */
package widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.landalin.christmasstimer.widget.TimerWidget;

/**
 * The background bitmaps of the widget and of the settings screens' previews, and the widget's
 * redraw.
 */
public final class WidgetUtils {

    /** Redraws one widget with the saved settings. */
    public static void updateWidget(int appWidgetId, Context context) {
        // buildUpdate builds the whole view from the saved settings, and updateAppWidget replaces
        // the widget's views with it.
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, TimerWidget.buildUpdate(context));
    }

    /** Decodes the background drawable into a mutable bitmap of width by height. */
    public static Bitmap backTint(Resources res, int resId, int width, int height) {
        Bitmap decoded = BitmapFactory.decodeResource(res, resId);
        // Sizes below 1 are raised to 1 because createScaledBitmap rejects zero or negative sizes.
        // copy with true gives a mutable ARGB_8888 bitmap whatever config the decoder chose.
        return Bitmap.createScaledBitmap(decoded, Math.max(width, 1), Math.max(height, 1), true)
                .copy(Bitmap.Config.ARGB_8888, true);
    }

    /** A box blur of the given radius in pixels; 0 or less gives the bitmap back as it is. */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        if (radius <= 0) return bitmap;
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] rowsBlurred = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boxBlur(pixels, rowsBlurred, width, height, radius, 1, width);
        boxBlur(rowsBlurred, pixels, height, width, radius, width, 1);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each pixel with up to radius neighbours on both sides, along lines of the given
     * length: step is the distance between two pixels of a line, lineStep between two lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Near an edge the window is cut short, not padded. With radius 3, pixel 0
                // averages pixels 0 to 3 (n = 4), while an inner pixel averages 7. n is never 0
                // because j = i always lies in the window.
                for (int j = Math.max(i - radius, 0); j <= Math.min(i + radius, length - 1); j++, n++) {
                    int pixel = in[start + j * step];
                    // >>> keeps the alpha byte unsigned. With >>, a pixel with alpha above 127
                    // would add a negative value.
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xFF;
                    g += (pixel >> 8) & 0xFF;
                    b += pixel & 0xFF;
                }
                // Integer division rounds each channel down. Each average stays in 0 to 255, so
                // shifting it back cannot spill into a neighbouring channel.
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
