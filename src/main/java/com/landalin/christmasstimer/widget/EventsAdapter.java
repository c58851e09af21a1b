/*
 * Lists the events loaded by EventsValueListener, showing each event's asset icon and its name.
 * Icons come from icons/ when the device locale's country is RU and from icons_eng/ otherwise,
 * using the file name stored in the event. Tapping an icon passes the position, the event and its
 * name to EventClickListener.
 */
package com.landalin.christmasstimer.widget;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.landalin.christmasstimer.R;
import com.landalin.christmasstimer.data.Event;

import java.util.List;

public final class EventsAdapter extends RecyclerView.Adapter {
    /**
     * EventsValueListener sets both fields before attaching the adapter; events is the activity's
     * own eventsList.
     */
    public WidgetSettingsActivityNew activity;
    public List events;

    @Override
    public final int getItemCount() {
        return this.events.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EventViewHolder viewHolder = (EventViewHolder) holder;
        ImageView icon = viewHolder.icon;
        List<Event> eventList = this.events;
        Uri uri = Uri.parse("file:///android_asset/icons/" + eventList.get(position).icon);

        AppCompatActivity host = this.activity;
        // equalsIgnoreCase matches ru as well as RU; any other country switches to the English
        // icon folder.
        if (!host.getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("RU")) {
            uri = Uri.parse("file:///android_asset/icons_eng/" + eventList.get(position).icon);
        }

        // Load the event icon, 60x60 and centred inside the view
        Glide.with(host).load(uri).override(60, 60).centerInside().into(icon);

        Event event = eventList.get(position);
        String name = event.name;
        viewHolder.label.setText(name);
        viewHolder.icon.setOnClickListener(new EventClickListener(this, position, event, name));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup root, int viewType) {
        View view = LayoutInflater.from(root.getContext()).inflate(R.layout.event_item, root, false);
        EventViewHolder viewHolder = new EventViewHolder(view);
        // Non-recyclable holders are never returned to the shared pool to be rebound to another
        // position.
        viewHolder.setIsRecyclable(false);
        viewHolder.icon = view.findViewById(R.id.event_icon);
        viewHolder.label = view.findViewById(R.id.event_label);
        return viewHolder;
    }
}
