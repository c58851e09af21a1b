/*
 * Exercises WidgetSettingsActivity with native graphics, so bitmaps hold real pixels and fonts
 * have real metrics. Tests open the screen with a widget id, tap holiday buttons, the own-date
 * dialog chain, selector lists and seek bars, and check preview views against stored preference
 * keys. Expected dates come from DateHelper and expected backgrounds from WidgetUtils, so the
 * screen is compared with the same helpers rather than fixed values. ShadowProviderUpdate spreads
 * provider-wide widget updates over every widget id, which lets the pause test read each widget's
 * views.
 */
package com.landalin.christmasstimer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.landalin.christmasstimer.AppTestRule;
import com.landalin.christmasstimer.R;
import com.landalin.christmasstimer.utils.DateHelper;
import com.yandex.mobile.ads.banner.BannerAdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import config.ResourceArrays;
import widgets.WidgetUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels and font metrics
public class WidgetSettingsActivityTest {
    /** Robolectric 4.18.1 drops updateAppWidget(ComponentName, …): send it to each widget as Android does. */
    @Implements(AppWidgetManager.class)
    public static class ShadowProviderUpdate extends ShadowAppWidgetManager {
        /**
         * Resolves the provider to all its widget ids and reuses the per-id overload, so every
         * widget of the provider receives the same views.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Rule
    public final AppTestRule app = new AppTestRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same settings file the activity writes; assertions read their defaults when a key is
     * absent.
     */
    private final SharedPreferences prefs =
            context.getSharedPreferences("com.landalin.chritmasstimer.prefs", Context.MODE_PRIVATE);

    /**
     * Only the id extra is set and the main looper is not drained; assertions right after it rely
     * on what setup() alone produced.
     */
    private ActivityController<WidgetSettingsActivity> open(int widgetId) {
        return Robolectric.buildActivity(WidgetSettingsActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(WidgetSettingsActivity activity, int id) {
        // Searches the decor view, so views outside the content area, such as the toolbar, are
        // found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void click(RecyclerView list, int position) {
        // Assumes the holder at position is already bound, which holds for the early positions
        // these tests use; an unbound one gives null.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Asserts the date is after now and within a year. */
    private static Calendar assertNext(long date) {
        long now = System.currentTimeMillis();
        // 366 days allows for a leap year; the date must be strictly after now.
        assertTrue(date > now && date - now <= TimeUnit.DAYS.toMillis(366));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return calendar;
    }

    private static void assertNext(long date, int month, int day) {
        Calendar calendar = assertNext(date);
        // month is a 0-based Calendar constant, such as Calendar.DECEMBER.
        assertEquals(month, calendar.get(Calendar.MONTH));
        assertEquals(day, calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void openingShowsTheSavedSettingsTheEventsTheListsAndTheAds() {
        prefs.edit().putInt("timer_event_key", 2).putInt("back_color_key", 1).putInt("back_blur_key", 3)
                .putInt("back_alpha_key", 100).putInt("timer_font_key", 2).putInt("timer_color_key", 3).commit();
        WidgetSettingsActivity activity = open(5).get();

        assertEquals("Widget settings", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // The title is the event name followed by the same date string the date view shows.
        assertEquals("Orthodox Christmas " + text(activity, R.id.timerDate), text(activity, R.id.timerTitle));
        long left = DateHelper.getEventDate(2) - System.currentTimeMillis();
        assertEquals(String.valueOf(TimeUnit.MILLISECONDS.toDays(left)), text(activity, R.id.daysVal));
        // Hours and minutes are two digits each, so together they make exactly four digits.
        assertTrue((text(activity, R.id.hoursVal) + text(activity, R.id.minsVal)).matches("\\d{4}"));
        ImageView back = activity.findViewById(R.id.backView);
        assertEquals(100, back.getImageAlpha());
        Bitmap shown = bitmap(back);
        // Rebuilding the tint at the shown size and blurring with radius 3 must match pixel for
        // pixel; the saved texture, blur and alpha all come back.
        assertTrue(shown.sameAs(WidgetUtils.blur(activity, WidgetUtils.backTint(activity.getResources(),
                ResourceArrays.backColors[1], shown.getWidth(), shown.getHeight()), 3)));
        TextView days = activity.findViewById(R.id.daysVal);
        assertEquals(ResourceArrays.clockFgColors[3], days.getCurrentTextColor());
        Paint paint = days.getPaint();
        // Equal widths for a narrow and a wide glyph show the saved font is monospaced.
        assertEquals(paint.measureText("1"), paint.measureText("W"), 0.01f); // font 2 is the monospace one

        // Saved event 2 highlights its label in the accent colour while the others stay white.
        assertEquals(activity.getResources().getColor(R.color.colorAccent),
                ((TextView) activity.findViewById(R.id.ortTxtButton)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.chrisTxtButton)).getCurrentTextColor());
        // Each pair is a list id and the length of the array that list must show.
        int[][] lists = {{R.id.back_color_selector, ResourceArrays.backColors.length},
                {R.id.font_selector, ResourceArrays.fontNames.length},
                {R.id.timer_color_selector, ResourceArrays.clockFgColors.length}};
        for (int[] list : lists) {
            assertEquals(list[1], ((RecyclerView) activity.findViewById(list[0])).getAdapter().getItemCount());
        }

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is appended as the content view's last child.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof BannerAdView);

        // The menu item must finish with RESULT_OK and echo widget id 5.
        shadowOf(activity).clickMenuItem(R.id.action_ok);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(5, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void tappingAHolidayShowsAndStoresItsNextDate() {
        WidgetSettingsActivity activity = open(5).get();
        // Button i, label i, names[i] and DateHelper.getEventDate(i) describe the same holiday, so
        // stored index i must match.
        int[] buttons = {R.id.chrisImButton, R.id.newImButton, R.id.ortImButton, R.id.chineImButton};
        int[] labels = {R.id.chrisTxtButton, R.id.newTxtButton, R.id.ortTxtButton, R.id.chineTxtButton};
        String[] names = activity.getResources().getStringArray(R.array.timer_events_array);
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();

            long date = prefs.getLong("timer_date_key", 0);
            String title = names[i] + " " + DateHelper.getStringDate(date);
            assertEquals(i, prefs.getInt("timer_event_key", -1));
            // Dates are compared as formatted strings, so the time of day may differ from
            // getEventDate's.
            assertEquals(DateHelper.getStringDate(DateHelper.getEventDate(i)), DateHelper.getStringDate(date));
            assertEquals(title, prefs.getString("timer_title_key", null));
            assertEquals(title, text(activity, R.id.timerTitle));
            assertEquals(DateHelper.getStringDate(date), text(activity, R.id.timerDate));
            assertEquals(String.valueOf(TimeUnit.MILLISECONDS.toDays(date - System.currentTimeMillis())),
                    text(activity, R.id.daysVal));
            // Only the tapped holiday's label turns to the accent colour.
            assertEquals(activity.getResources().getColor(R.color.colorAccent),
                    ((TextView) activity.findViewById(labels[i])).getCurrentTextColor());
        }
    }

    /** Taps the own-date button, picks the day in the date picker and gives the title dialog. */
    private AlertDialog pickOwnDate(WidgetSettingsActivity activity, Calendar day) {
        activity.findViewById(R.id.myDateImButton).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date callback posts the title dialog; idling lets it appear before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Calendar inTenDays() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 10);
        return day;
    }

    @Test
    public void ownDateWithATitleStoresTheTitleWithTheDateAndTheDate() {
        WidgetSettingsActivity activity = open(5).get();
        Calendar day = inTenDays();
        AlertDialog dialog = pickOwnDate(activity, day);
        ((TextView) dialog.findViewById(R.id.itemTitleInput)).setText("Trip");
        dialog.findViewById(R.id.okButton).performClick();

        long date = prefs.getLong("timer_date_key", 0);
        // The picked day is compared as a formatted date, since the stored time of day is not
        // checked.
        assertEquals(DateHelper.getStringDate(day.getTimeInMillis()), DateHelper.getStringDate(date)); // the picked day
        String title = "Trip " + DateHelper.getStringDate(date);
        assertEquals(title, prefs.getString("timer_title_key", null));
        assertEquals(title, text(activity, R.id.timerTitle));
        // This screen stores an own date as event index 4.
        assertEquals(4, prefs.getInt("timer_event_key", -1));
        assertFalse(dialog.isShowing());

        // A fresh screen must rebuild the same title and date from the stored keys.
        WidgetSettingsActivity again = open(5).get();
        assertEquals(title, text(again, R.id.timerTitle));
        assertEquals(DateHelper.getStringDate(date), text(again, R.id.timerDate));
    }

    @Test
    public void ownDateTitleWithoutAddDateIsStoredAlone() {
        WidgetSettingsActivity activity = open(5).get();
        AlertDialog dialog = pickOwnDate(activity, inTenDays());
        ((CheckBox) dialog.findViewById(R.id.addDate)).setChecked(false);
        ((TextView) dialog.findViewById(R.id.itemTitleInput)).setText("Trip");
        dialog.findViewById(R.id.okButton).performClick();

        assertEquals("Trip", prefs.getString("timer_title_key", null));
        assertFalse(prefs.getBoolean("add_date_key", true));
    }

    @Test
    public void ownDateWithAnEmptyTitleOrCancelStoresNothing() {
        // Marker values that any accidental write would replace.
        prefs.edit().putString("timer_title_key", "Old").putLong("timer_date_key", 1234L).commit();
        WidgetSettingsActivity activity = open(5).get();
        for (int button : new int[] {R.id.okButton, R.id.cancelButton}) {
            AlertDialog dialog = pickOwnDate(activity, inTenDays());
            // OK is pressed with an empty title, Cancel with a typed one; both must close without
            // writing.
            if (button == R.id.cancelButton) ((TextView) dialog.findViewById(R.id.itemTitleInput)).setText("Trip");
            dialog.findViewById(button).performClick();

            assertFalse(dialog.isShowing());
            assertEquals("Old", prefs.getString("timer_title_key", null));
            assertEquals(1234L, prefs.getLong("timer_date_key", 0));
        }
    }

    @Test
    public void pickingATextureFontOrColourPreviewsAndStoresIt() {
        // A stored blur makes the texture change pass through the blur path.
        prefs.edit().putInt("back_blur_key", 3).commit();
        WidgetSettingsActivity activity = open(5).get();
        ImageView back = activity.findViewById(R.id.backView);
        TextView days = activity.findViewById(R.id.daysVal);
        Bitmap before = bitmap(back);
        // Measured before the font change so a different font shows as a different width.
        float widthOf1 = days.getPaint().measureText("1");

        click(activity.findViewById(R.id.back_color_selector), 2);
        click(activity.findViewById(R.id.font_selector), 2);
        click(activity.findViewById(R.id.timer_color_selector), 3);

        assertFalse(bitmap(back).sameAs(before));
        assertEquals(2, prefs.getInt("back_color_key", -1));
        // A freshly opened screen draws the stored texture with the stored blur, so equality shows
        // the click applied blur 3 too.
        assertTrue(bitmap(back).sameAs(bitmap(open(5).get().findViewById(R.id.backView)))); // blurred as reopened
        assertNotEquals(widthOf1, days.getPaint().measureText("1"), 0.01f);
        assertEquals(2, prefs.getInt("timer_font_key", -1));
        assertEquals(ResourceArrays.clockFgColors[3], days.getCurrentTextColor());
        assertEquals(3, prefs.getInt("timer_color_key", -1));
    }

    @Test
    public void alphaAndBlurBarsPreviewWhileDraggedAndStoreOnRelease() {
        WidgetSettingsActivity activity = open(5).get();
        ImageView back = activity.findViewById(R.id.backView);
        SeekBar alpha = activity.findViewById(R.id.backAlphaSeekBar);
        SeekBar blur = activity.findViewById(R.id.backBlurSeekBar);
        Bitmap sharp = bitmap(back);

        // setProgress only previews; storing waits for release, triggered below.
        alpha.setProgress(100);
        blur.setProgress(5);
        assertEquals(100, back.getImageAlpha());
        assertFalse(bitmap(back).sameAs(sharp));
        assertFalse(prefs.contains("back_alpha_key"));
        assertFalse(prefs.contains("back_blur_key"));

        shadowOf(alpha).getOnSeekBarChangeListener().onStopTrackingTouch(alpha);
        shadowOf(blur).getOnSeekBarChangeListener().onStopTrackingTouch(blur);
        assertEquals(100, prefs.getInt("back_alpha_key", -1));
        assertEquals(5, prefs.getInt("back_blur_key", -1));
    }

    @Test
    @Config(shadows = ShadowProviderUpdate.class)
    public void leavingTheScreenShowsTheChoiceOnEveryWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int first = shadowOf(manager).createWidget(TimerWidget.class, R.layout.timer_widget);
        int second = shadowOf(manager).createWidget(TimerWidget.class, R.layout.timer_widget);
        ActivityController<WidgetSettingsActivity> controller = open(first);
        WidgetSettingsActivity activity = controller.get();
        // Choosing a holiday and pausing pushes the views; the idle runs any update posted by the
        // pause.
        activity.findViewById(R.id.chrisImButton).performClick();
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();

        for (int id : new int[] {first, second}) {
            View widget = shadowOf(manager).getViewFor(id);
            assertEquals(text(activity, R.id.timerTitle), text(widget, R.id.timerTitle));
            // The widget carries the days count as the view's content description, not as its
            // text.
            assertEquals(text(activity, R.id.daysVal),
                    widget.findViewById(R.id.daysVal).getContentDescription().toString());
        }
    }

    @Test
    public void holidaysComeNextWithinAYearOnTheirDays() {
        // getEventDate indices 0, 1 and 2 are fixed days, each the next one within a year.
        assertNext(DateHelper.getEventDate(0), Calendar.DECEMBER, 25);
        assertNext(DateHelper.getEventDate(1), Calendar.JANUARY, 1);
        assertNext(DateHelper.getEventDate(2), Calendar.JANUARY, 7);
        // The index 3 holiday moves from year to year, so only its window in the year is checked:
        // days 21 to 51 of the year.
        int chinese = assertNext(DateHelper.getEventDate(3)).get(Calendar.DAY_OF_YEAR);
        assertTrue(chinese >= 21 && chinese <= 51); // between 21 January and 20 February
    }
}
