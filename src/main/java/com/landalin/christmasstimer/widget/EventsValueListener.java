/*
 * Rebuilds the activity's event list each time the Firebase snapshot changes, then attaches a new
 * EventsAdapter to the event selector. Children that fail to deserialize into Event are logged and
 * skipped. If the saved timer_event_key index exists in the rebuilt list, the timer preview is
 * updated with that event.
 */
package com.landalin.christmasstimer.widget;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.landalin.christmasstimer.data.Event;

public final class EventsValueListener implements ValueEventListener {
    public final WidgetSettingsActivityNew activity;

    public EventsValueListener(WidgetSettingsActivityNew widgetSettingsActivityNew) {
        this.activity = widgetSettingsActivityNew;
    }

    @Override
    public final void onCancelled(DatabaseError error) {

    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if(this.activity.eventsList.size() > 0) {
            // Clearing first means a later snapshot replaces the list rather than adding to it.
            this.activity.eventsList.clear();
        }
        // Only successfully read events increment index, so the log tags match positions in
        // eventsList.
        int index = 0;
        for (DataSnapshot data : dataSnapshot.getChildren()) {
            Event event = data.getValue(Event.class);
            Log.d("EventSnapshot", data.getValue().toString());
            if (event != null) {
                this.activity.eventsList.add(event);
                Log.e("eventList" + index, event.name + ", " + event.month + ", " + event.day);
                index++;
            } else {
                Log.e("EventError", "Failed to deserialize event");
            }
        }
        // The saved key is an index into eventsList, default 1. A list too short for it, for
        // example a snapshot with zero or one child, leaves the preview as it is.
        int eventKey = this.activity.prefs.getInt("timer_event_key", 1);
        if (eventKey < this.activity.eventsList.size()) {
            this.activity.updateTimerData(this.activity.eventsList.get(eventKey), eventKey);
        }
        // A new adapter is made on every change, and it shares eventsList by reference.
        EventsAdapter adapter = new EventsAdapter();
        adapter.activity = this.activity;
        adapter.events = this.activity.eventsList;
        this.activity.eventsAdapter = adapter;
        this.activity.eventSelector.setAdapter(this.activity.eventsAdapter);
    }

}
