/*
 * Handles a tap on one entry of the event list and picks the action from the entry's position. The
 * first entry opens the date picker for a custom event. The last one launches another app, or
 * offers it in a dialog when it is not installed. Every other entry becomes the widget's event:
 * its position, title and next date go into the activity's preferences, the preview is refreshed
 * and an interstitial may be shown.
 */
package com.landalin.christmasstimer.widget;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.landalin.christmasstimer.R;
import com.landalin.christmasstimer.data.Event;
import com.velvovik.adapters.exchange.rendering.sdk.deviceData.managers.AppInfo;

import java.util.List;

import utils.DialogUtils;

public final class EventClickListener implements View.OnClickListener {

    public final EventsAdapter adapter;

    public final int position;

    public final Event event;

    public final String title;

    public EventClickListener(EventsAdapter eventsAdapter, int position, Event event, String title) {
        this.adapter = eventsAdapter;
        this.position = position;
        this.event = event;
        this.title = title;
    }

    @Override
    public final void onClick(View view) {
        EventsAdapter eventsAdapter = this.adapter;
        List<Event> list = eventsAdapter.events;
        WidgetSettingsActivityNew activity = eventsAdapter.activity;
        int index = this.position;
        // Position 0 is the custom-date entry; its title and date are saved later by the
        // activity's naming dialog.
        if (index == 0) {
            activity.inputDate();
        } else {
            if (index == list.size() - 1) {
                boolean packageExists = true;
                // getPackageInfo throws when the package is absent, so reaching the next statement
                // means it is installed.
                try {
                    activity.getPackageManager().getPackageInfo("com.landalin.holidays", 0);
                } catch (Exception e) {
                    packageExists = false;
                }
                if (!packageExists) {
                    DialogUtils.showAppDialog(activity,
                            new AppInfo(
                                    activity.getDrawable(R.drawable.ic_holidays_app_icon),
                                    "ПРАЗДНИК КАЖДЫЙ ДЕНЬ",
                                    "Приложение еще не установлено на вашем телефоне, хотите его скачать, чтобы знать о всех Российских и мировых праздниках?",
                                    "com.landalin.holidays"));
                }
                else {
                    Intent LaunchIntent = activity.getPackageManager()
                        .getLaunchIntentForPackage("com.landalin.holidays");
                    // The launch intent is null when the package has no launcher activity, and the
                    // tap then does nothing.
                    if (LaunchIntent != null) {
                        activity.startActivity(LaunchIntent);
                    }
                }
            } else {
                Log.e("date= ", event.day + " " + event.month);
                activity.prefs.edit().putInt("timer_event_key", this.position).apply();
                SharedPreferences.Editor editorApply = activity.prefs.edit();
                String label = this.title + " " + event.getDate();
                editorApply.putString("timer_title_key", label).apply();
                activity.prefs.edit().putLong("timer_date_key", event.getMills()).apply();
                // updateTimerData writes the same three keys again from list.get(index), using the
                // event's own name rather than this.title, so its values are the ones left in
                // preferences.
                activity.updateTimerData(list.get(index), index);
                activity.adverts.showInterstitialIfDue();
            }
        }
    }
}
