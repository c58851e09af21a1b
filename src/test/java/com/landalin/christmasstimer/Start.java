/*
 * Runs the app as a user would. It places one widget, opens that widget's configuration screen,
 * lets queued main-thread work run, pauses the screen and prints the widget's title and countdown.
 * It asserts nothing; its output is the widget's state after configuration.
 */
package com.landalin.christmasstimer;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.landalin.christmasstimer.widget.TimerWidget;
import com.landalin.christmasstimer.widget.WidgetSettingsActivityNew;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start (see README): Robolectric plays Android, which creates the application from the
 * manifest; the rule runs the start-up provider. A widget is placed on the home screen, its
 * configuration screen is opened and left, and what the widget then shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Rule
    public final AppTestRule app = new AppTestRule();

    @Test
    public void start() {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // createWidget runs the TimerWidget provider for a new widget with the timer_widget layout
        // and returns its id. The configure intent must carry that id.
        int widgetId = shadowOf(manager).createWidget(TimerWidget.class, R.layout.timer_widget);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ActivityController<WidgetSettingsActivityNew> screen =
                Robolectric.buildActivity(WidgetSettingsActivityNew.class, configure).setup();
        // Idling runs the messages that setup posted before the screen is left.
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing is the user leaving the screen, and the widget is read only after it.
        screen.pause();
        View widget = shadowOf(manager).getViewFor(widgetId);
        // The numbers are read from content descriptions because the widget shows them as images,
        // not text.
        System.out.println("Widget " + widgetId + ": " + ((TextView) widget.findViewById(R.id.timerTitle)).getText()
                + ": " + widget.findViewById(R.id.daysVal).getContentDescription() + " days "
                + widget.findViewById(R.id.hoursVal).getContentDescription() + " h "
                + widget.findViewById(R.id.minsVal).getContentDescription() + " min");
    }
}
