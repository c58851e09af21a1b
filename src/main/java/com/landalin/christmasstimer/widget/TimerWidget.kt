/*
 * Renders and refreshes a countdown home-screen widget. buildUpdate turns saved preferences into
 * RemoteViews. startUpdateService keeps refreshes going: on Android 12 and later it enqueues a
 * delayed WorkManager job tagged with the widget id, and on older versions it starts UpdateService
 * in the foreground. That service registers a receiver for clock broadcasts and calls
 * startUpdateService again from onDestroy while the provider still reports widget ids. Removing
 * the last widget stops the service and cancels all work.
 */
package com.landalin.christmasstimer.widget

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.landalin.christmasstimer.R
import com.landalin.christmasstimer.utils.DateHelper
import config.ResourceArrays
import widgets.WidgetUtils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.util.TypedValue
import android.widget.RemoteViews

import java.util.Arrays
import java.util.concurrent.TimeUnit

/**
 * Implementation of App Widget functionality.
 */
class TimerWidget : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Log.d("myLogs", "onUpdate " + appWidgetIds.contentToString())
        // Each id the host asks to refresh goes to WidgetUtils.updateWidget in turn; an empty
        // array only logs.
        for (appWidgetId in appWidgetIds) WidgetUtils.updateWidget(appWidgetId, context)
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle,
    ) {
        Log.d("myLogs", "onAppWidgetOptionsChanged " + appWidgetId.toString())
        // A resize or other options change starts the update cycle for that single widget rather
        // than redrawing it here.
        startUpdateService(appWidgetId, context)
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        Log.d("myLogs", "onEnabled ")
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        Log.d("myLogs", "onDeleted " + Arrays.toString(appWidgetIds))

        // Deleting any widget stops the service; its onDestroy starts the cycle again if the
        // provider still reports widget ids.
        context.stopService(Intent(context, UpdateService::class.java))
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        Log.d("myLogs", "onDisabled ")
        // This runs after the last widget is removed, so stopping the service and calling
        // cancelAllWork end every refresh, not only one widget's.
        context.stopService(Intent(context, UpdateService::class.java))
        // The instance is only set once work was enqueued in this process
        workManager = WorkManager.getInstance(context)
        workManager.cancelAllWork()
    }

    class UpdateService : Service() {
        /**
         * Holds the widget id from the latest start intent, and onDestroy passes it to
         * startUpdateService. It stays 0 until a start intent carries extras, and becomes
         * INVALID_APPWIDGET_ID when those extras lack the id.
         */
        var appWidgetId = 0

        override fun onBind(intent: Intent?): IBinder? {
            Log.d("myLogs", "onBind")
            return null
        }

        override fun onCreate() {
            super.onCreate()
            Log.d("myLogs", "onCreate")
            // The receiver and filter live in the companion, so every service instance shares
            // them; onDestroy unregisters the same receiver.
            registerReceiver(clockReceiver, intentFilter)

            // The channel must exist before startForeground on API 26 and later; creating it again
            // with the same id makes no duplicate.
            val channel = NotificationChannel(
                "11111",
                "ForegroundServiceChannel",
                NotificationManager.IMPORTANCE_HIGH,
            )

            val notificationManager = this.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
            val notificationBuilder = Notification.Builder(this.applicationContext, "11111")

            val notification = notificationBuilder.setSmallIcon(R.drawable.ic_baseline_access_time_24).build()

            // A service started through startForegroundService must call startForeground soon
            // after starting, otherwise the system treats it as an error.
            startForeground(1, notification)

            Log.d("myLogs", "startForegroundService")
        }

        override fun onDestroy() {
            super.onDestroy()
            Log.d("myLogs", "onDestroy")
            // A stop while widgets remain calls startUpdateService again with the last remembered
            // id; once the last widget is gone, updates end.
            val widgetIds = AppWidgetManager.getInstance(this).getAppWidgetIds(ComponentName(this, TimerWidget::class.java))
            if (widgetIds.isNotEmpty()) startUpdateService(appWidgetId, this)
            unregisterReceiver(clockReceiver)
        }

        override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            Log.d("myLogs", "onStartCommand")
            // Remember the widget id passed in the extras, if any
            if (intent != null && intent.action != null) {
                val extras = intent.extras
                if (extras != null) {
                    appWidgetId = extras.getInt(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID,
                    )
                }

                if (intent.action == "com.landalin.christmasstimer.widget.action.UPDATE") Log.d("myLogs", "onStart")
            }

            // If the system kills the process, START_REDELIVER_INTENT recreates the service and
            // delivers the last intent again, so appWidgetId is restored from its extras.
            return START_REDELIVER_INTENT
        }

        /**
         * This only logs, so removing the task does not stop the service.
         */
        override fun onTaskRemoved(rootIntent: Intent?) {
            Log.i("myLogs", "onTaskRemoved")
        }

        companion object {
            /**
             * Both are created once per process, and the init block adds the three time broadcasts
             * and the custom UPDATE action to the filter before either is used.
             */
            val clockReceiver = LogReceiver()
            val intentFilter = IntentFilter()

            init {
                intentFilter.addAction(Intent.ACTION_TIME_TICK)
                intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
                intentFilter.addAction(Intent.ACTION_TIME_CHANGED)
                intentFilter.addAction("com.landalin.christmasstimer.widget.action.UPDATE")
            }
        }
    }

    companion object {
        /**
         * enqueueOneTimeUpdate and onDisabled set this; reading it before either has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var workManager: WorkManager

        @JvmStatic
        fun enqueueOneTimeUpdate(appWidgetId: Int, context: Context) {
            // The input data holds the runtime class name of the passed context under class_name,
            // not the widget id.
            val workData = Data.Builder().putString("class_name", context.javaClass.getName()).build()
            val networkConstraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            // The work runs no sooner than one minute after enqueueing and only on a connected
            // network; the widget id as a string tag lets it be cancelled per widget.
            val updateWidgetWork = OneTimeWorkRequest.Builder(
                UpdateWidgetWorker::class.java,
            ).setInitialDelay(1, TimeUnit.MINUTES).setConstraints(networkConstraints).setInputData(workData).addTag(
                appWidgetId.toString(),
            ).build()
            workManager = WorkManager.getInstance(context)

            // This widget's work is cancelled before enqueueing, so at most one update is pending
            // for each widget, and its last caller wins.
            workManager.cancelAllWorkByTag(appWidgetId.toString())
            workManager.apply {
                enqueue(updateWidgetWork)
            }
            Log.d("initOneTimeWorker", "TRUE")
        }

        /**
         * The widget as the settings screens saved it: the title, the countdown in the saved font
         * and colour, on the saved background with its alpha and blur.
         */
        @JvmStatic
        fun buildUpdate(context: Context): RemoteViews {
            // When a key is unset, the default applies: the title comes from counter_widget_text,
            // each ResourceArrays list uses index 0, alpha is 255, blur is 0 and the target date
            // is the current time.
            val prefs = context.getSharedPreferences("com.landalin.chritmasstimer.prefs", Context.MODE_PRIVATE)
            val views = RemoteViews(context.packageName, R.layout.timer_widget)
            views.setTextViewText(R.id.timerTitle, prefs.getString("timer_title_key", context.getString(R.string.counter_widget_text)))
            // The saved colour index picks the tint passed to WidgetUtils.backTint, and that
            // result is blurred by the saved level; alpha is set on the ImageView separately.
            val back = WidgetUtils.backTint(context.resources, ResourceArrays.backColors[prefs.getInt("back_color_key", 0)], 400, 200)
            views.setImageViewBitmap(R.id.backView, WidgetUtils.blur(context, back, prefs.getInt("back_blur_key", 0)))
            views.setInt(R.id.backView, "setImageAlpha", prefs.getInt("back_alpha_key", 255))
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.typeface = Typeface.createFromAsset(context.assets, ResourceArrays.fontNames[prefs.getInt("timer_font_key", 0)])
            paint.color = ResourceArrays.clockFgColors[prefs.getInt("timer_color_key", 0)]
            // 32sp is converted to pixels with the display metrics, so the drawn numbers follow
            // screen density and the user's font scale.
            paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32f, context.resources.displayMetrics)
            val timeLeft = DateHelper.getDays(prefs.getLong("timer_date_key", System.currentTimeMillis()))
            // RemoteViews can't set a typeface, so each number is drawn as a bitmap.
            for ((id, text) in listOf(R.id.daysVal to timeLeft.days, R.id.hoursVal to timeLeft.hours, R.id.minsVal to timeLeft.minutes)) {
                // Each size is truncated and then given one extra pixel so the glyphs are not
                // clipped; for example, a width of 57.6 gives a 58-pixel bitmap.
                val bitmap = Bitmap.createBitmap(
                    paint.measureText(text).toInt() + 1,
                    (paint.fontMetrics.descent - paint.fontMetrics.ascent).toInt() + 1,
                    Bitmap.Config.ARGB_8888,
                )
                // Ascent is negative, so drawing at y = -ascent puts the baseline that far down
                // and the tallest glyphs touch the top edge.
                Canvas(bitmap).drawText(text, 0f, -paint.fontMetrics.ascent, paint)
                views.setImageViewBitmap(id, bitmap)
                // The numbers are images, so the text is also set as the content description for
                // screen readers.
                views.setContentDescription(id, text)
            }
            return views
        }

        fun startUpdateService(appWidgetId: Int, context: Context) {
            Log.d("myLogs", "startUpdateService")
            Log.d("myLogs", "$appWidgetId")
            // The service is found by resolving the custom UPDATE action. The explicit component
            // is then set because Android 5 and later reject implicit service intents.
            val actionIntent = Intent("com.landalin.christmasstimer.widget.action.UPDATE")
            val resolveInfo = context.packageManager.queryIntentServices(
                actionIntent,
                0,
            )
            var serviceComponent: ComponentName? = null
            val serviceInfo: ServiceInfo
            // Only start the service when exactly one handler is found
            if (resolveInfo != null && resolveInfo.size == 1) {
                serviceInfo = resolveInfo[0].serviceInfo
                serviceComponent = ComponentName(serviceInfo.packageName, serviceInfo.name)
            }
            if (serviceComponent != null) {
                val serviceIntent = Intent(actionIntent)
                serviceIntent.setComponent(serviceComponent)
                serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                // From Android 12, apps may generally not start foreground services from the
                // background, so this path schedules WorkManager instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    enqueueOneTimeUpdate(appWidgetId, context)
                } else {
                    // Before Android 12 the service starts in the foreground, and its onCreate
                    // calls startForeground as required.
                    context.startForegroundService(serviceIntent)
                    Log.d("myLogs", "startForegroundService")
                }
            }
        }
    }
}
