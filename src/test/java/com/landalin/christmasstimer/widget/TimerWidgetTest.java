/*
 * Checks the widget's drawing, its one-minute update chain through WorkManager, its foreground
 * update service and its response to widget broadcasts. save writes settings straight into the
 * timer's preferences, a widget is placed through the shadow AppWidgetManager, and its view is
 * read back. AppTestRule makes WorkManager synchronous. Enqueued work has therefore run, or is
 * waiting, when a call returns, and its WorkSpec rows can be read for delay and constraints.
 */
package com.landalin.christmasstimer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.landalin.adverts.notifications.MyAlarmReceiver;
import com.landalin.christmasstimer.AppTestRule;
import com.landalin.christmasstimer.R;
import com.landalin.christmasstimer.utils.DateHelper;
import com.landalin.christmasstimer.utils.MyDate;

import config.ResourceArrays;
import widgets.WidgetUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

// Native graphics, so the countdown's numbers are really drawn
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class TimerWidgetTest {
    private static final long MINUTE = 60_000L;
    // Half a minute of slack, so a minute turning over during a test changes no number.
    private final long in2d3h4m = System.currentTimeMillis() + ((2 * 24 + 3) * 60 + 4) * MINUTE + MINUTE / 2;

    @Rule
    public final AppTestRule app = new AppTestRule();

    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    /**
     * commit is synchronous, so a widget drawn right after sees these values. back and colour are
     * positions in ResourceArrays, alpha runs from 0 to 255 and blur is a radius in pixels.
     */
    private void save(String title, int back, int alpha, int blur, int font, int colour) {
        context.getSharedPreferences("com.landalin.chritmasstimer.prefs", Context.MODE_PRIVATE).edit()
                .putString("timer_title_key", title).putLong("timer_date_key", in2d3h4m)
                .putInt("back_color_key", back).putInt("back_alpha_key", alpha).putInt("back_blur_key", blur)
                .putInt("timer_font_key", font).putInt("timer_color_key", colour).commit();
    }

    private int placeWidget(String title) {
        // Saving before createWidget matters because the provider draws the new widget at once. It
        // uses back 2, alpha 120, blur 3, font 1 and colour 3, which the drawing test checks.
        save(title, 2, 120, 3, 1, 3);
        return widgets.createWidget(TimerWidget.class, R.layout.timer_widget);
    }

    private static Bitmap bitmapOf(View view, int id) {
        // Assumes the ImageView holds a BitmapDrawable, as both the background and the digit
        // images do here.
        return ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap();
    }

    private static String number(View view, int id) {
        // The digits are drawn as images, so the number is checked through the content description
        // the widget sets.
        return view.findViewById(id).getContentDescription().toString();
    }

    private List<WorkInfo> workTagged(int widgetId) throws Exception {
        // Work is tagged with the widget id as text. get returns at once because the synchronous
        // executor has already completed the future.
        return WorkManager.getInstance(context).getWorkInfosByTag(String.valueOf(widgetId)).get();
    }

    private WorkInfo enqueuedWork(int widgetId) throws Exception {
        // Returns the first ENQUEUED entry and skips finished or cancelled work under the same
        // tag.
        for (WorkInfo info : workTagged(widgetId)) if (info.getState() == WorkInfo.State.ENQUEUED) return info;
        throw new AssertionError("no enqueued work tagged " + widgetId + ": " + workTagged(widgetId));
    }

    private WorkSpec specOf(WorkInfo info) {
        // The initial delay and constraints are read from the database row for this work id.
        return WorkManagerImpl.getInstance(context).getWorkDatabase()
                .workSpecDao().getWorkSpec(info.getId().toString());
    }

    /** Sends the broadcast that Android's widget service sends to the manifest's TimerWidget. */
    private void broadcastToWidget(String action, int id) {
        // The explicit class name routes the broadcast only to TimerWidget. Both the single id and
        // the id array are filled, because Android's options-changed broadcast carries one id
        // while deleted carries an array.
        context.sendBroadcast(new Intent(action).setClassName(context, TimerWidget.class.getName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id})
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new Bundle()));
        // Idling delivers the broadcast before this method returns.
        shadowOf(context.getMainLooper()).idle();
    }

    /** The next stopped service intent names UpdateService. */
    private void assertUpdateServiceStopped() {
        // Each call takes the next stopped-service intent off the queue, so two stops need two
        // calls.
        Intent stopped = shadowOf(context).getNextStoppedService();
        assertEquals(TimerWidget.UpdateService.class.getName(), stopped.getComponent().getClassName());
    }

    private boolean logReceiverRegistered() {
        // A LogReceiver registered for TIME_TICK shows whether the service is listening to minute
        // ticks.
        return shadowOf(context).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof LogReceiver && w.intentFilter.hasAction(Intent.ACTION_TIME_TICK));
    }

    @Test
    public void placingAWidgetDrawsTheSavedTitleCountdownAndBackground() {
        View view = widgets.getViewFor(placeWidget("Trip"));

        assertEquals("Trip", ((TextView) view.findViewById(R.id.timerTitle)).getText().toString());
        assertEquals("2", number(view, R.id.daysVal));
        assertEquals("03", number(view, R.id.hoursVal));
        assertEquals("04", number(view, R.id.minsVal));
        ImageView back = view.findViewById(R.id.backView);
        // The saved alpha 120 becomes the background image's alpha.
        assertEquals(120, back.getImageAlpha());
        // Rebuilds the expected background with the same chain: backColors[2] scaled to 400 by 200
        // and blurred with radius 3. sameAs needs equal size, config and pixels.
        Bitmap savedBack = WidgetUtils.blur(context,
                WidgetUtils.backTint(context.getResources(), ResourceArrays.backColors[2], 400, 200), 3);
        assertTrue(savedBack.sameAs(bitmapOf(view, R.id.backView)));
        Bitmap days = bitmapOf(view, R.id.daysVal);
        int[] pixels = new int[days.getWidth() * days.getHeight()];
        days.getPixels(pixels, 0, days.getWidth(), 0, 0, days.getWidth(), days.getHeight());
        // With native graphics the digits are really rasterised, so at least one pixel has exactly
        // the value of clockFgColors[3].
        assertTrue("the number is drawn in the saved colour",
                Arrays.stream(pixels).anyMatch(p -> p == ResourceArrays.clockFgColors[3]));
    }

    @Test
    public void optionsChangeEnqueuesDelayedConnectedWorkTaggedWithTheWidgetId() throws Exception {
        int id = placeWidget("Trip");
        // Only the options change enqueues the update; placing the widget alone is not checked for
        // work.
        broadcastToWidget(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, id);

        WorkSpec spec = specOf(enqueuedWork(id));
        assertEquals(UpdateWidgetWorker.class.getName(), spec.workerClassName);
        // The update waits one minute and needs a connected network.
        assertEquals(TimeUnit.MINUTES.toMillis(1), spec.initialDelay);
        assertEquals(NetworkType.CONNECTED, spec.constraints.getRequiredNetworkType());

        // a second widget's update leaves the first one's pending
        broadcastToWidget(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, placeWidget("Party"));
        // enqueuedWork throws if the first widget's work is gone, so this call is the assertion.
        enqueuedWork(id);
    }

    @Test
    public void workerRedrawsItsWidgetAndEnqueuesTheNextUpdate() throws Exception {
        int id = placeWidget("Trip");
        // New settings are saved after placing, so "Party" on screen proves that the worker redrew
        // the widget.
        save("Party", 0, 255, 0, 0, 0);
        // No delay is set, so with synchronous executors the worker runs during enqueue.
        OneTimeWorkRequest now = new OneTimeWorkRequest.Builder(UpdateWidgetWorker.class).addTag(String.valueOf(id)).build();
        WorkManager.getInstance(context).enqueue(now);
        shadowOf(context.getMainLooper()).idle();

        View view = widgets.getViewFor(id);
        assertEquals("Party", ((TextView) view.findViewById(R.id.timerTitle)).getText().toString());
        WorkInfo next = enqueuedWork(id);
        // The next update is a new request with a new id, not the finished one repeated.
        assertFalse(next.getId().equals(now.getId()));
        assertEquals(TimeUnit.MINUTES.toMillis(1), specOf(next).initialDelay);
    }

    @Test
    public void workerReadsTheWidgetIdFromTheSecondTagWhenTheFirstIsNoNumber() {
        int id = placeWidget("Trip");
        save("Party", 0, 255, 0, 0, 0);
        // "a" comes before the id in the worker's tag set
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Arrays.asList("a", String.valueOf(id)),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, WorkManagerImpl.getInstance(context).getWorkTaskExecutor(),
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        UpdateWidgetWorker worker = new UpdateWidgetWorker(context, params);
        // The worker sees "a" first, so the id must come from the second tag.
        assertEquals("a", worker.getTags().iterator().next());

        // doWork runs directly on this thread with the hand-built parameters.
        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        assertEquals("Party", ((TextView) widgets.getViewFor(id).findViewById(R.id.timerTitle)).getText().toString());
    }

    private static ServiceController<TimerWidget.UpdateService> startUpdateService(int widgetId) {
        Intent start = new Intent("com.landalin.christmasstimer.widget.action.UPDATE")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // create and then startCommand(0, 1) run onCreate and onStartCommand with flags 0 and
        // start id 1.
        return Robolectric.buildService(TimerWidget.UpdateService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void updateServiceRunsInTheForegroundAndRestartsUpdatesWhenDestroyed() throws Exception {
        // with no widget left, a stopped service starts no more updates
        startUpdateService(42).destroy();
        // 42 was never placed, so destroying its service queues no work under that tag.
        assertTrue(workTagged(42).isEmpty());

        int id = placeWidget("Trip");
        ServiceController<TimerWidget.UpdateService> controller = startUpdateService(id);
        TimerWidget.UpdateService service = controller.get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground notification uses channel "11111" and the clock icon.
        assertEquals("11111", notification.getChannelId());
        assertEquals(R.drawable.ic_baseline_access_time_24, notification.getSmallIcon().getResId());
        assertTrue(logReceiverRegistered());
        // The service keeps the widget id from its start intent.
        assertEquals(id, service.getAppWidgetId());

        controller.destroy();
        // Destroying the service unregisters the tick receiver.
        assertFalse(logReceiverRegistered());
        // It also queues the next update for its widget, which enqueuedWork requires.
        enqueuedWork(id);
    }

    @Test
    public void deletingOrDisablingWidgetsStopsTheServiceAndDisablingCancelsWork() throws Exception {
        int id = placeWidget("Trip");
        // An options change first queues work that disabling should cancel.
        broadcastToWidget(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, id);
        WorkInfo queued = enqueuedWork(id);

        broadcastToWidget(AppWidgetManager.ACTION_APPWIDGET_DELETED, id);
        // Deleting one widget stops the update service.
        assertUpdateServiceStopped();
        broadcastToWidget(AppWidgetManager.ACTION_APPWIDGET_DISABLED, id);
        assertUpdateServiceStopped();
        // Disabling, when the last widget is gone, also cancels the queued update.
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(context).getWorkInfoById(queued.getId()).get().getState());
    }

    @Test
    public void theAlarmStopsTheTimerService() {
        // The broadcast is addressed to MyAlarmReceiver by class, so only it receives this.
        context.sendBroadcast(new Intent(context, MyAlarmReceiver.class));
        shadowOf(context.getMainLooper()).idle();
        assertUpdateServiceStopped();
    }

    @Test
    public void theCountdownSplitsIntoDaysAndZeroPaddedHoursAndMinutes() {
        // in2d3h4m is now plus 3064 minutes and 30 s, that is 183,870,000 ms, so the parts are
        // "2", "03", "04" for the next half minute.
        MyDate left = DateHelper.getDays(in2d3h4m);
        assertEquals(Arrays.asList("2", "03", "04"), Arrays.asList(left.days, left.hours, left.minutes));
        // A target one minute in the past gives all zeros, with days unpadded.
        MyDate passed = DateHelper.getDays(System.currentTimeMillis() - MINUTE);
        assertEquals(Arrays.asList("0", "00", "00"), Arrays.asList(passed.days, passed.hours, passed.minutes));
    }
}
