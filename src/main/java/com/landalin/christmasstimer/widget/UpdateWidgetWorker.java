/*
 * Background job that refreshes one widget and then queues its next one-time update, so each run
 * schedules the following one.
 */
package com.landalin.christmasstimer.widget;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.Set;

import widgets.WidgetUtils;

public class UpdateWidgetWorker extends Worker {
    public final Context context;
    public UpdateWidgetWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public final ListenableWorker.Result doWork() {
        // The widget id is one of the work tags. Tags come as an unordered set that also holds a
        // non-numeric tag, so the first is tried and the second is used if parsing fails.
        Set<String> tags = getTags();
        ArrayList<String> tagList = new ArrayList<>(tags);
        int wID;
        try {
            wID = Integer.parseInt(tagList.get(0));
        } catch (NumberFormatException e) {
            wID = Integer.parseInt(tagList.get(1));
        }
        Log.d("widgetID=", Integer.toString(wID));
        WidgetUtils.updateWidget(wID, context);
        TimerWidget.enqueueOneTimeUpdate(wID, context);

        return ListenableWorker.Result.success();
    }
}
