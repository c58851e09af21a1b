package com.landalin.christmasstimer;

import static org.junit.Assert.assertEquals;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.landalin.christmasstimer.widget.TimerWidget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Rule
    public final AppTestRule app = new AppTestRule();

    @Test
    public void placingAWidgetShowsTheSavedTitle() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("com.landalin.chritmasstimer.prefs", Context.MODE_PRIVATE).edit()
                .putString("timer_title_key", "Trip").putLong("timer_date_key", System.currentTimeMillis() + 90_000_000L).commit();
        int id = Shadows.shadowOf(AppWidgetManager.getInstance(context)).createWidget(TimerWidget.class, R.layout.timer_widget);
        View view = Shadows.shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id);
        assertEquals("Trip", ((TextView) view.findViewById(R.id.timerTitle)).getText().toString());
        assertEquals("1", view.findViewById(R.id.daysVal).getContentDescription().toString());
    }
}
