/*
 * Drives WidgetSettingsActivityNew as a widget-configure launch and checks both the preview views
 * and the stored preference keys. Each test seeds preferences, then calls open(), which also
 * drains the main looper so the event list from the database arrives. It then taps list items,
 * dialogs, seek bars or menu items. item() forces a layout so the RecyclerView binds the wanted
 * position, pickDate() chains the event tap, date picker and name dialog, and loadVideo() captures
 * the rewarded ad's listener so a test fires the reward itself. Expected dates come from next()
 * and title(), so they hold on any day of the year.
 */
package com.landalin.christmasstimer.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.landalin.christmasstimer.AppTestRule;
import com.landalin.christmasstimer.R;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import config.ResourceArrays;
import ui.AppDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Tests share the controller field that open() sets, so a test needing a later lifecycle step such
 * as pause() must call open() first.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsActivityNewTest {
    @Rule
    public final AppTestRule app = new AppTestRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This must be the same file the activity writes its widget settings to; any other name opens
     * an empty file and every stored-value assertion would read its default of -1, null or 0.
     */
    private final SharedPreferences prefs =
            context.getSharedPreferences("com.landalin.chritmasstimer.prefs", Context.MODE_PRIVATE);
    /**
     * Holds the last screen opened by open(); only lifecycle calls after setup go through it.
     */
    private ActivityController<WidgetSettingsActivityNew> controller;

    // Also the saved event index restored from the database's list
    @Test
    public void openingWithAWidgetIdShowsTheSavedPreviewTheListsAndTheSavedEvent() {
        // Each key gets a distinct value (4, 100, 5, 1, 2, 3), so two settings read from swapped
        // keys would fail an assertion instead of passing by coincidence.
        prefs.edit().putInt("back_color_key", 4).putInt("back_alpha_key", 100).putInt("back_blur_key", 5)
                .putInt("timer_font_key", 1).putInt("timer_color_key", 2).putInt("timer_event_key", 3).commit();
        var activity = open(7);

        assertEquals("Widget settings", activity.getSupportActionBar().getTitle());
        assertEquals(colourOf(4), shownBackground(activity));
        assertEquals(100, activity.backView.getImageAlpha());
        assertEquals(5, activity.<SeekBar>findViewById(R.id.back_blur_bar).getProgress());
        // Font index 1 is checked through the family name the typeface shadow records for the
        // asset the activity loaded.
        assertEquals("fonts/DejaVuSerifCondensed.ttf",
                shadowOf(activity.daysVal.getTypeface()).getFontDescription().getFamilyName());
        assertEquals(ResourceArrays.clockFgColors[2], activity.daysVal.getCurrentTextColor());
        assertEquals("Christmas", text(item(activity.eventSelector, 1, R.id.event_label)));
        // title() builds the next local midnight of month 1 day 7, so once that day has passed
        // this year the expected text carries next year's date.
        assertEquals(title("Orthodox Christmas", 1, 7), text(activity.timerTitle));
        assertShowsStoredCountdown(activity);

        // The done item must finish the screen with RESULT_OK and the same widget id 7 in the
        // result intent; without that id in the result the launch would not report which widget
        // was configured.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    @Config(qualifiers = "ru-rRU")
    public void aRussianLocaleReadsTheRussianEvents() {
        // Nothing is seeded, so the screen shows its default event, whose title is the month 12
        // day 25 entry; the ru-rRU qualifier makes the same read give the Russian names.
        var activity = open(7);

        assertEquals("Своя дата", text(item(activity.eventSelector, 0, R.id.event_label)));
        assertEquals(title("Католическое Рождество", 12, 25), text(activity.timerTitle));
    }

    @Test
    public void aListShorterThanTheSavedEventKeepsThePreviewAndShowsTheList() {
        var activity = open(7);
        String shown = text(activity.timerTitle);

        // A second listener on a child with no data hands the activity an empty list while the
        // saved index still points into the old one; the screen must keep its previous title
        // rather than index past the end.
        FirebaseDatabase.getInstance().getReference().child("no_events").addValueEventListener(new EventsValueListener(activity));
        shadowOf(getMainLooper()).idle();

        assertEquals(0, activity.eventSelector.getAdapter().getItemCount());
        assertEquals(shown, text(activity.timerTitle));
    }

    @Test
    public void aSavedOwnDateIsRestoredWithItsStoredTitle() {
        // Ten days plus one minute ahead: the days count is truncated, so without the extra minute
        // the milliseconds spent opening the screen would turn 10 into 9.
        long date = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(10) + 60_000;
        // Event 0 is the own-date entry, whose title and date come from these keys rather than
        // from the event list.
        prefs.edit().putInt("timer_event_key", 0).putString("timer_title_key", "Trip").putLong("timer_date_key", date).commit();
        var activity = open(7);

        assertEquals("Trip", text(activity.timerTitle));
        assertEquals("10", text(activity.daysVal));
    }

    @Test
    public void tappingAnEventStoresAndShowsItThenADueInterstitial() {
        var activity = open(7);
        // A new interstitial counts as loaded, so the event tap may show it; a non-zero
        // ad_showed_time in the ad preferences shows that it did.
        activity.adverts.adManager.interstitialAd = new InterstitialAd();

        tap(activity.eventSelector, 4, R.id.event_icon);

        String expected = title("Valentine's Day", 2, 14);
        assertEquals(4, prefs.getInt("timer_event_key", -1));
        assertEquals(expected, prefs.getString("timer_title_key", null));
        // The one-second delta absorbs the time between the activity computing the date and next()
        // computing it here.
        assertEquals(next(2, 14), prefs.getLong("timer_date_key", 0), 1000);
        assertEquals(expected, text(activity.timerTitle));
        assertShowsStoredCountdown(activity);
        assertTrue(adPrefs().getLong("ad_showed_time", 0) > 0);
    }

    @Test
    public void theFirstEventAsksForADateAndANameThenStoresAndShowsThem() {
        var activity = open(7);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 10);

        AlertDialog nameDialog = pickDate(activity, day);
        nameDialog.<EditText>findViewById(R.id.customEventName).setText("Trip");
        nameDialog.findViewById(R.id.OK_button).performClick();

        // The stored date is the picked day at local midnight; set() leaves the milliseconds,
        // which stay inside the 1000 ms delta below.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        String expected = "Trip " + DateFormat.getDateInstance(DateFormat.LONG).format(day.getTime());
        assertFalse(nameDialog.isShowing());
        // Choosing the own date stores index 0, replacing the restored default.
        assertEquals(0, prefs.getInt("timer_event_key", -1));
        assertEquals(expected, prefs.getString("timer_title_key", null));
        assertEquals(day.getTimeInMillis(), prefs.getLong("timer_date_key", 0), 1000);
        assertEquals(expected, text(activity.timerTitle));
        assertShowsStoredCountdown(activity);
    }

    @Test
    public void aNameWithoutTheDateIsStoredAloneAndAPassedDayMovesToNextYear() {
        var activity = open(7);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        AlertDialog nameDialog = pickDate(activity, yesterday);
        // Unticking the box makes the title the bare name and stores false under add_date_key.
        nameDialog.<CheckBox>findViewById(R.id.add_date_to_title).setChecked(false);
        nameDialog.<EditText>findViewById(R.id.customEventName).setText("Trip");
        nameDialog.findViewById(R.id.OK_button).performClick();

        // Yesterday's midnight is already past, so the activity moves the same day and month one
        // year on; the expected value repeats that with year + 1.
        yesterday.set(yesterday.get(Calendar.YEAR) + 1, yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        assertEquals("Trip", prefs.getString("timer_title_key", null));
        assertEquals(yesterday.getTimeInMillis(), prefs.getLong("timer_date_key", 0), 1000);
        assertFalse(prefs.getBoolean("add_date_key", true));
    }

    @Test
    public void anEmptyNameOrCancelStoresNothingAndClosesTheDialog() {
        var activity = open(7);
        String restored = text(activity.timerTitle);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 10);

        // The first dialog is confirmed with an empty name and the second is cancelled with a name
        // typed; neither may change the stored default event 1 or its title.
        AlertDialog emptyName = pickDate(activity, day);
        emptyName.findViewById(R.id.OK_button).performClick();
        AlertDialog cancelled = pickDate(activity, day);
        cancelled.<EditText>findViewById(R.id.customEventName).setText("Trip");
        cancelled.findViewById(R.id.cancel_button).performClick();

        assertFalse(emptyName.isShowing());
        assertFalse(cancelled.isShowing());
        assertEquals(1, prefs.getInt("timer_event_key", -1));
        assertEquals(restored, prefs.getString("timer_title_key", null));
        assertEquals(restored, text(activity.timerTitle));
    }

    @Test
    public void theLastEventOffersTheHolidaysAppWhenItIsNotInstalled() {
        var activity = open(7);

        // Position 8 is the last event; with the holidays app absent its tap opens an AppDialog
        // offering it.
        tap(activity.eventSelector, 8, R.id.event_icon);
        Dialog closed = ShadowDialog.getLatestDialog();
        closed.findViewById(R.id.close_button).performClick();
        // Closing the offer must start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(activity.eventSelector, 8, R.id.event_icon);
        Dialog installed = ShadowDialog.getLatestDialog();
        installed.findViewById(R.id.install_button).performClick();

        assertTrue(closed instanceof AppDialog);
        assertFalse(closed.isShowing());
        assertFalse(installed.isShowing());
        // The install button opens the app's catalog entry in the store app, with the store's
        // package set on the intent so that app handles it.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("rustore://catalog/app/com.landalin.holidays", store.getDataString());
        assertEquals("ru.rustore.android", store.getPackage());
    }

    @Test
    public void withoutTheStoreAppTheInstallButtonOpensTheStoreSite() {
        var activity = open(7);
        // With activity checking on, a start whose intent nothing resolves fails; the store
        // package is absent, so the activity must fall back to the site, which the added
        // ResolveInfo makes startable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // RuStore is not installed
        Intent site = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.rustore.ru/catalog/app/com.landalin.holidays"));
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(site, new ResolveInfo());

        tap(activity.eventSelector, 8, R.id.event_icon);
        clickInDialog(R.id.install_button);

        assertEquals(site.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void theLastEventOpensTheHolidaysAppWhenItIsInstalled() {
        // A registered activity with a MAIN/LAUNCHER filter makes the holidays package look
        // installed and launchable, so the tap starts it directly and no dialog appears.
        ComponentName main = new ComponentName("com.landalin.holidays", "com.landalin.holidays.Main");
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        var activity = open(7);

        tap(activity.eventSelector, 8, R.id.event_icon);

        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // The first tap, even on an odd background, applies nothing
    @Test
    public void theFirstBackgroundTapOffersTheAppThenAnEvenOneIsAppliedForAWatchedVideo() {
        var activity = open(7);
        // The video is loaded before tapping so the even background can take the rewarded path.
        RewardedAdEventListener[] adEvents = loadVideo(activity);

        // No ads dialog has been shown yet, so even odd position 3 only opens the app offer and
        // stores nothing.
        tap(activity.backColorSelecor, 3, R.id.background);
        Dialog appDialog = ShadowDialog.getLatestDialog();
        assertTrue(appDialog instanceof AppDialog);
        assertEquals("Holidays every day", text(appDialog.findViewById(R.id.app_title)));
        assertFalse(prefs.contains("back_color_key"));
        assertEquals(colourOf(0), shownBackground(activity));

        // Position 2 is even, so it asks for a video; continuing closes the dialog and shows the
        // loaded ad, which hands over its listener.
        tap(activity.backColorSelecor, 2, R.id.background);
        Dialog video = ShadowDialog.getLatestDialog();
        video.findViewById(R.id.continue_text).performClick();
        assertFalse(video.isShowing());
        // The lambda is a reward whose amount is 1; only after it does the pending background 2
        // get stored and drawn.
        adEvents[0].onRewarded(() -> 1);

        assertEquals(2, prefs.getInt("back_color_key", -1));
        assertEquals(colourOf(2), shownBackground(activity));
    }

    @Test
    public void laterOddBackgroundsApplyAtOnceAndEvenOnesAskForAVideo() {
        // Marks the first-tap offer as already seen, so taps go straight to the odd/even rule.
        adsDialogShown();
        var activity = open(7);

        tap(activity.backColorSelecor, 3, R.id.background);
        // An odd background needs no dialog: it is stored and drawn at once.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(3, prefs.getInt("back_color_key", -1));
        assertEquals(colourOf(3), shownBackground(activity));

        tap(activity.backColorSelecor, 4, R.id.background);
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        // Closing the video dialog drops the pending choice; background 3 stays stored and shown.
        video.findViewById(R.id.close_app_text).performClick();
        assertFalse(video.isShowing());
        assertEquals(3, prefs.getInt("back_color_key", -1));
        assertEquals(colourOf(3), shownBackground(activity));
    }

    @Test
    public void continuingWithoutAVideoShowsAnInterstitialAndAZeroRewardAppliesNothing() {
        adsDialogShown();
        var activity = open(7);
        activity.adverts.adManager.interstitialAd = new InterstitialAd();

        tap(activity.backColorSelecor, 2, R.id.background);
        // No rewarded ad is loaded, so continuing shows the interstitial instead and stamps
        // ad_showed_time.
        clickInDialog(R.id.continue_text);
        assertTrue(adPrefs().getLong("ad_showed_time", 0) > 0);

        RewardedAdEventListener[] adEvents = loadVideo(activity);
        tap(activity.backColorSelecor, 2, R.id.background);
        clickInDialog(R.id.continue_text);
        // A reward of amount 0 must apply nothing, so after both attempts no background key
        // exists.
        adEvents[0].onRewarded(() -> 0);

        assertFalse(prefs.contains("back_color_key"));
        assertEquals(colourOf(0), shownBackground(activity));
    }

    @Test
    public void theBarsChangeThePreviewWhileDraggedAndStoreOnRelease() {
        // A stored background gives the blur a real texture to replace.
        prefs.edit().putInt("back_color_key", 3).commit();
        var activity = open(7);
        SeekBar alpha = activity.findViewById(R.id.back_alpha_bar);
        SeekBar blur = activity.findViewById(R.id.back_blur_bar);
        Drawable sharp = activity.backView.getDrawable();

        // setProgress only fires the progress callback, which updates the preview; storing happens
        // on release, which the test triggers by calling onStopTrackingTouch below.
        alpha.setProgress(80);
        blur.setProgress(6);
        assertEquals(80, activity.backView.getImageAlpha());
        // Blurring swaps in a new drawable, yet its corner pixel keeps the plain colour, which
        // shows that the same background was blurred.
        assertNotSame(sharp, activity.backView.getDrawable());
        assertEquals(colourOf(3), shownBackground(activity));
        assertFalse(prefs.contains("back_alpha_key") || prefs.contains("back_blur_key"));

        shadowOf(alpha).getOnSeekBarChangeListener().onStopTrackingTouch(alpha);
        shadowOf(blur).getOnSeekBarChangeListener().onStopTrackingTouch(blur);
        assertEquals(80, prefs.getInt("back_alpha_key", -1));
        assertEquals(6, prefs.getInt("back_blur_key", -1));
    }

    @Test
    public void pickingAFontOrAColourUpdatesThePreviewAndStoresIt() {
        var activity = open(7);

        // Font item 2 is clicked on its label view; the activity then reuses that label's Typeface
        // object, as assertSame checks.
        TextView font = (TextView) item(activity.fontSelector, 2, R.id.label);
        font.performClick();
        tap(activity.timerColorSelecor, 5, R.id.color);

        assertSame(font.getTypeface(), activity.minsVal.getTypeface());
        assertEquals(2, prefs.getInt("timer_font_key", -1));
        assertEquals(ResourceArrays.clockFgColors[5], activity.minsVal.getCurrentTextColor());
        assertEquals(5, prefs.getInt("timer_color_key", -1));
    }

    @Test
    public void leavingTheScreenRedrawsItsWidget() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        // createWidget registers a TimerWidget instance with the timer_widget layout and returns
        // the id the screen configures.
        int id = shadowOf(widgets).createWidget(TimerWidget.class, R.layout.timer_widget);
        var activity = open(id);

        // Pausing makes the screen push its views to that widget, so the widget's title must equal
        // the preview's.
        controller.pause();

        assertEquals(text(activity.timerTitle), text(shadowOf(widgets).getViewFor(id).findViewById(R.id.timerTitle)));
    }

    /** Starts the screen as the home screen does, and lets the events arrive. */
    private WidgetSettingsActivityNew open(int widgetId) {
        // The configure action with the widget id is how the home screen starts this screen.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        controller = Robolectric.buildActivity(WidgetSettingsActivityNew.class, intent).setup();
        // Drains posted work, including the database listener and adapter updates, so callers
        // assert on a populated screen.
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    /** The view viewId of the list's item at position, scrolled into view as a user would. */
    private static View item(RecyclerView list, int position, int viewId) {
        // Scrolling alone does not bind holders; the measure and layout at the list's current size
        // do, and without them findViewHolderForAdapterPosition returns null for unbound positions
        // and the call throws.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    private static void tap(RecyclerView list, int position, int viewId) {
        item(list, position, viewId).performClick();
    }

    private static void clickInDialog(int viewId) {
        // Acts on whichever dialog opened most recently, so it must follow the tap that opens it.
        ShadowDialog.getLatestDialog().findViewById(viewId).performClick();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps the first event, confirms the day in the date picker and gives the name dialog. */
    private static AlertDialog pickDate(WidgetSettingsActivityNew activity, Calendar day) {
        // Position 0 opens a DatePickerDialog; the positive button fires its date callback, and
        // the idle lets the name dialog appear before it is fetched as the latest dialog.
        tap(activity.eventSelector, 0, R.id.event_icon);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A loaded video; its event listener lands in the array when it is shown. */
    private static RewardedAdEventListener[] loadVideo(WidgetSettingsActivityNew activity) {
        // A one-element array lets the anonymous subclass hand the listener out; it stays null
        // until the activity shows the ad and sets its listener.
        RewardedAdEventListener[] adEvents = new RewardedAdEventListener[1];
        activity.adverts.adManager.rewardedAd = new RewardedAd() {
            @Override
            public void setAdEventListener(RewardedAdEventListener listener) {
                adEvents[0] = listener;
            }
        };
        return adEvents;
    }

    /** As after the first background tap ever. */
    private void adsDialogShown() {
        // The ads flag lives in a different preference file from the widget settings, named by a
        // string resource.
        context.getSharedPreferences(context.getString(R.string.christmas_timer_prefs), Context.MODE_PRIVATE)
                .edit().putBoolean("ads_dialog_showen", true).commit();
    }

    private void assertShowsStoredCountdown(WidgetSettingsActivityNew activity) {
        // Truncating to whole days matches the countdown; for 10 days and 1 minute left it expects
        // "10".
        long left = prefs.getLong("timer_date_key", 0) - System.currentTimeMillis();
        assertEquals(String.valueOf(TimeUnit.MILLISECONDS.toDays(left)), text(activity.daysVal));
    }

    /** The backgrounds are plain colours: the one the preview shows. */
    private static int shownBackground(WidgetSettingsActivityNew activity) {
        // The backgrounds are single colours, so the corner pixel identifies one; alpha lives on
        // the ImageView and blurring a uniform colour leaves it unchanged.
        return ((BitmapDrawable) activity.backView.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private int colourOf(int background) {
        // Decodes the resource that backColors maps the index to, giving the colour that index
        // should show.
        return BitmapFactory.decodeResource(context.getResources(), ResourceArrays.backColors[background]).getPixel(0, 0);
    }

    private SharedPreferences adPrefs() {
        return context.getSharedPreferences("advertcontent", Context.MODE_PRIVATE);
    }

    /** The next local midnight of the day and month (1-based), today counting as passed. */
    private static long next(int month, int day) {
        // Example for month 2 day 14: the calendar is set to this year's month index 1, day 14 at
        // midnight; if that is before now, including any time later on that same day, one year is
        // added.
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(calendar.get(Calendar.YEAR), month - 1, day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() < now) {
            calendar.add(Calendar.YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }

    private static String title(String name, int month, int day) {
        // The long date format follows the default locale, as the activity's title does.
        return name + " " + DateFormat.getDateInstance(DateFormat.LONG).format(new Date(next(month, day)));
    }
}
