package com.landalin.christmasstimer.widget;

import G2.g_2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.landalin.christmasstimer.data.Event;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import l2.e_2;

import u2.u_2;

/**
 * Shows each event as an icon and a name. Callers set activity and events after construction, and
 * both must be set before the adapter is attached.
 */
public final class EventsAdapter extends RecyclerView.Adapter {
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
        // Icons come from the app assets. The icons folder is used only when the locale country is
        // RU; every other country, including an empty one, uses icons_eng.
        Uri uri = Uri.parse("file:///android_asset/icons/" + eventList.get(position).icon);

        AppCompatActivity host = this.activity;
        if (!host.getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("RU")) {
            uri = Uri.parse("file:///android_asset/icons_eng/" + eventList.get(position).icon);
        }

        // Build the image request for the event icon
        com.bumptech.glide.m_2 requestManager = com.bumptech.glide.b_2.a(host).f.c(host);
        com.bumptech.glide.k_2 request = new com.bumptech.glide.k_2(requestManager.b, requestManager, Drawable.class, requestManager.c);
        C2.a_2 options = request.z(uri);

        if (uri != null && "android.resource".equals(uri.getScheme())) {
            // Resource URIs are keyed by theme, night mode and app version
            Context context = request.r;
            C2.a_2 themed = options.p(context.getTheme());
            String packageName = context.getPackageName();
            ConcurrentHashMap versions = F2.b_2.a;
            e_2 versionKey = (e_2) versions.get(packageName);
            // The version key is cached per package name. putIfAbsent makes concurrent first
            // lookups all end up with the single stored key.
            if (versionKey == null) {
                PackageInfo packageInfo;
                try {
                    packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
                    packageInfo = null;
                }
                // If the package info cannot be read, a random UUID stands in for the version code
                // and stays cached for the life of the map.
                String version = packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
                F2.d_2 newKey = new F2.d_2(version);
                versionKey = (e_2) versions.putIfAbsent(packageName, newKey);
                if (versionKey == null) {
                    versionKey = newKey;
                }
            }
            // 0x30 is Configuration.UI_MODE_NIGHT_MASK, so only the night-mode bits of uiMode
            // enter the key.
            int nightMode = context.getResources().getConfiguration().uiMode & 0x30;
            options = themed.n(new F2.a_2(nightMode, versionKey));
        }
        C2.a_2 sized = options.h(60, 60);
        u2.n_2 centerInside = u2.n_2.c;
        com.bumptech.glide.k_2 builder = (com.bumptech.glide.k_2) sized.k(centerInside, new u2.i(), true);
        G2.p_2.a();
        g_2.b(icon);

        // Pick the optional transformation matching the view's scale type
        C2.a_2 viewOptions;
        if (!C2.a_2.f(builder.b, 2048) && icon.getScaleType() != null) {
            switch (icon.getScaleType()) {
                case CENTER_CROP:
                    viewOptions = builder.clone().g(u2.n_2.d, new u2.h_2());
                    break;
                case CENTER_INSIDE:
                    viewOptions = builder.clone().k(centerInside, new u2.i(), false);
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    viewOptions = builder.clone().k(u2.n_2.b, new u_2(), false);
                    break;
                case FIT_XY:
                    viewOptions = builder.clone().k(centerInside, new u2.i(), false);
                    break;
                default:
                    viewOptions = builder;
                    break;
            }
        } else {
            viewOptions = builder;
        }

        Class transcodeClass = builder.t;
        D2.a_2 target;
        // A Bitmap transcode class takes the first target mode, and any Drawable subtype takes the
        // second. Any other class throws IllegalArgumentException.
        if (Bitmap.class.equals(transcodeClass)) {
            target = new D2.a_2(icon, 0);
        } else {
            if (!Drawable.class.isAssignableFrom(transcodeClass)) {
                throw new IllegalArgumentException("Unhandled class: " + transcodeClass
                        + ", try .as*(Class).transcode(ResourceTranscoder)");
            }
            target = new D2.a_2(icon, 1);
        }
        builder.y(target, viewOptions);

        // The listener captures position and event at bind time. This holds because holders here
        // are never recycled.
        Event event = eventList.get(position);
        String name = event.name;
        viewHolder.label.setText(name);
        viewHolder.icon.setOnClickListener(new EventClickListener(this, position, event, name));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup root, int viewType) {
        View view = LayoutInflater.from(root.getContext()).inflate(2131558660, root, false);
        EventViewHolder viewHolder = new EventViewHolder(view);
        // Non-recyclable holders are not reused, so every bound row is inflated afresh.
        viewHolder.setIsRecyclable(false);
        viewHolder.icon = view.findViewById(2131362360);
        viewHolder.label = view.findViewById(2131362873);
        return viewHolder;
    }
}
