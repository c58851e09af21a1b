/*
 * Bundles many small jobs into one Runnable whose integer kind picks the branch that run()
 * executes, with each job's two operands held in the untyped subject and owner fields. The
 * constructors only store values, plus building the event object for kind 12. run() and toString()
 * cast subject and owner back to the types their kind implies, so a mismatched pairing fails only
 * at run time with ClassCastException. Some kinds keep state across runs: kinds 15 and 16
 * overwrite subject with the task in flight, and kind 23 re-posts this same instance on every
 * animation frame. logLoadMode and logNativeAd write fields to owner and are not reached from
 * run() or toString().
 */
package worker

import android.app.Activity
import android.app.Application
import android.graphics.Typeface
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.j0_2
import auth.AuthComponent
import background.DelayedScheduler
import callbacks.ValueConsumer
import checks.MainThreadCheck
import com.applovin.impl.C0_2
import com.google.android.material.behavior.SwipeDismissBehavior
import connection.ConnectTask
import connection.Connection
import constraints.ConstraintController
import contexts.Contexts
import dispatch.Dispatching
import dispatch.LimitedWorkerPool
import errors.ErrorCode
import errors.ErrorReporter
import events.Event
import events.ValuePair
import executor.ThreadTask
import fonts.FontCallback
import frames.FrameState
import ids.WorkIds
import jobs.ErrorHandling
import jobs.PendingResult
import jobs.ResultReceiver
import logging.TimeLeft
import logs.DebugLog
import model.WorkSpec
import presentation.AdPresenter
import presentation.ResultTask
import repo.RepoTask
import retry.RetryHelper
import sequential.SequentialExecutor
import signals.SignalsCallback
import socket.WebSocketError
import app.concurrent.SerialExecutor
import support.VersionInfo
import sync.ListenerCallable
import sync.ListenerQuery
import sync.ListenerTree
import sync.SpecialKeys
import taskexec.TaskExecutor
import threading.MainThread
import typeface.FontCallbackHolder
import util.TimeUtils
import watch.ConstraintWatch
import work.WorkConstraints
import work.WorkLogger
import java.io.EOFException
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Collections
import java.util.TimeZone
import java.util.logging.Level
import org.json.JSONObject

class DispatchTask : Runnable {

    /**
     * holder is stored as subject and payload as owner; run() reads them under those field names
     * for whatever kind is given.
     */
    constructor(kind: Int, holder: Any?, payload: Any?) {
        this.kind = kind
        this.subject = holder
        this.owner = payload
    }

    /**
     * Same two fields with owner passed first; dismiss keeps its default false here.
     */
    constructor(
        owner: Any?,
        subject: Any?,
        flag: Boolean,
        kind: Int
    ) {
        this.kind = kind
        this.owner = owner
        this.subject = subject
    }

    /**
     * Kind 11 holds the view only through a WeakReference, so a pending script does not keep it
     * reachable; run() checks for a cleared reference before loading.
     */
    constructor(view: com.velvovik.adapters.exchange.rendering.views.webview.j, script: String) {
        this.kind = 11
        this.subject = WeakReference(view)
        this.owner = script
    }

    /**
     * Kind 12 builds the event object now, so its name and count are fixed when the task is
     * created, while the timestamp is added only when run() executes.
     */
    constructor(service: com.velvovik.internal.services.h_2, eventId: Int, eventCount: Int) {
        this.kind = 12
        this.subject = service
        this.owner = buildEventWriter(eventId, eventCount)
    }

    /**
     * Kind 16 starts with subject null, which toString() reads as no task running and so prints
     * the executor state instead.
     */
    constructor(executor: SequentialExecutor) {
        this.kind = 16
        this.subject = null
        this.owner = executor
    }

    /**
     * Kind 23 is the only constructor that sets dismiss, which decides whether the listener hears
     * about the view once settling ends.
     */
    constructor(behavior: SwipeDismissBehavior<*>, view: View, flag: Boolean) {
        this.kind = 23
        this.owner = behavior
        this.subject = view
        this.dismiss = flag
    }

    // Per-task argument; for the queue-draining kinds it holds the runnable currently executing.
    var subject: Any?
    // Object the task acts on.
    val owner: Any?
    // Selects the branch taken in run().
    val kind: Int
    // Kind 23: whether the view is dismissed once settling ends.
    private var dismiss = false

    /**
     * Maps mode 0..3 to a one-letter code, e.g. 2 gives "R", then passes the key and that code to
     * owner; any other mode returns before either call is made.
     */
    fun logLoadMode(mode: Int) {
        val jw = owner as com.velvovik.internal.a_2
        val value = when (mode) {
            0 -> "M"
            1 -> "A"
            2 -> "R"
            3 -> "I"
            else -> return
        }
        jw.b("load_mode")
        jw.d(value)
    }

    /**
     * Writes to owner in a fixed order: format only when type.b is 0..6, then source_id, label,
     * unit_id only when it is non-null, cost and handler.
     */
    fun logNativeAd(ad: com.velvovik.internal.content.nativead.a_2) {
        val type = ad.h_3
        val jw = owner as com.velvovik.internal.a_2
        val raw = when (type.b) {
            0 -> "B"
            1 -> "I"
            2 -> "R"
            3 -> "O"
            4 -> "N"
            5 -> "M"
            6 -> "IB"
            else -> null
        }
        raw?.let {
            jw.b("format")
            jw.d(it)
        }

        val jw1 = owner as com.velvovik.internal.a_2
        // Falls back to 0 when any link of the ad.e?.d?.b chain is null.
        val sourceId = ad.e?.d?.b ?: 0
        jw1.b("source_id")
        jw1.g(sourceId)

        val str = ad.Q()
        jw1.b("label")
        jw1.d(str)

        val unitId = ad.n
        if (unitId != null) {
            jw1.b("unit_id")
            jw1.d(unitId)
        }

        // cost is ad.l scaled by 1000 and passed to TimeUtils.roundToInt, e.g. 0.0125 becomes 12.5
        // before rounding.
        val i2 = TimeUtils.roundToInt(ad.l * 1000.0)
        jw1.b("cost")
        jw1.g(i2)
        jw1.b("handler")
        jw1.d("cas")
    }

    // Resets the executor to idle if the worker dies with an Error.
    private fun runWorker() {
        try {
            drainQueue()
        } catch (e: Error) {
            val worker = owner as SequentialExecutor
            synchronized(worker.queue) {
                // State 1 is the value toString() shows as IDLE; it is set under the same queue
                // lock drainQueue uses, and the Error is rethrown afterwards.
                worker.state = 1
            }
            throw e
        }
    }

    // Runs queued tasks until the queue is empty, restoring the thread's interrupt flag afterwards.
    fun drainQueue() {
        // claimed records that this call has already switched the executor to RUNNING, so later
        // passes through the loop only poll the queue.
        var claimed = false
        var bailOut = false
        var interrupted = false
        try {
            while (true) {
                val worker = owner as SequentialExecutor

                synchronized(worker.queue) {
                    if (!claimed) {
                        // State 4 (RUNNING) means the executor is already claimed, so this call
                        // leaves without running anything and without counting a run.
                        if (worker.state == 4) {
                            bailOut = true
                        } else {
                            worker.runCount++
                            worker.state = 4
                            claimed = true
                        }
                    }
                    if (!bailOut) {
                        // Polling and the empty check happen under the queue lock, so the switch
                        // back to IDLE (1) is atomic with finding the queue empty.
                        val task = (owner as SequentialExecutor).queue.poll() as Runnable?
                        subject = task
                        if (task == null) {
                            (owner as SequentialExecutor).state = 1
                            bailOut = true
                        }
                    }
                }

                if (bailOut) break

                // Thread.interrupted() clears the flag before each task, so one task's interrupt
                // does not carry into the next; the OR remembers whether any was seen so the
                // finally block can restore it.
                interrupted = interrupted or Thread.interrupted()
                try {
                    (subject as Runnable).run()
                } catch (e: RuntimeException) {
                    // Only RuntimeException is caught and logged, and the loop moves on to the
                    // next task; an Error escapes to runWorker.
                    SequentialExecutor.log.log(
                        Level.SEVERE,
                        "Exception while executing runnable " + subject,
                        e
                    )
                } finally {
                    // Cleared after every task so toString() reports the executor state rather
                    // than a task that has finished.
                    subject = null
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt()
            }
        }
    }

    override fun run() {
        when (kind) {
            0 -> ((subject) as LifecycleListener).target = owner
            1 -> (owner as Application).unregisterActivityLifecycleCallbacks((subject) as LifecycleListener)
            2 -> {
                val arg = subject
                val receiver = owner
                try {
                    // Prefers the reflected variant that also takes a reason string and falls back
                    // to the three-argument one when it is absent.
                    val method = ActivityRecreator.performStopWithReason
                    if (method != null) {
                        method.invoke(receiver, arg, false, "AppCompat recreation")
                    } else {
                        ActivityRecreator.performStop.invoke(receiver, arg, false)
                    }
                } catch (e: RuntimeException) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown; subclasses and other messages are swallowed without logging, while
                    // any other Throwable is logged.
                    if (e.javaClass == RuntimeException::class.java && e.message != null
                        && e.message?.startsWith("Unable to stop") == true
                    ) {
                        throw e
                    }
                } catch (e: Throwable) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e)
                }
            }
            3 -> {
                // If the holder's callback is null, the typeface is dropped and nothing happens.
                val holder = subject as FontCallbackHolder
                val v = owner as Typeface
                (holder.callback as FontCallback?)?.onFontRetrieved(v)
            }
            4 -> (subject as ValueConsumer).accept(owner)
            5 -> {
                // The version is queried only while connected; a failure is reported and logged,
                // and both that case and the disconnected case fall back to VersionInfo(false,
                // ...).
                val v = owner as AuthComponent
                v.versionInfo = run {
                    if (v.isConnected()) {
                        try {
                            val s = v.service.version()
                            return@run TimeUtils.parseVersion(JSONObject(s))
                        } catch (e: Exception) {
                            ErrorReporter.report(ErrorCode.ONE_DT_GENERAL_ERROR, e)
                            DebugLog.log(
                                "%s: resolveIgniteServiceVersion : unable to resolve version : %s",
                                "IgniteAuthenticationComponent",
                                e.toString()
                            )
                        }
                    }
                    VersionInfo(false, "")
                }
                // Posted only after versionInfo is assigned, so the ResultTask runs on the main
                // thread with the new value already in place.
                MainThread.handler.post(subject as ResultTask)
            }
            6 -> {
                WorkLogger.get().debug(
                    DelayedScheduler.TAG,
                    "Scheduling work " + (subject as WorkSpec).id
                )
                (owner as DelayedScheduler).scheduler.schedule((subject) as WorkSpec)
            }
            7 -> (owner as ResultReceiver).deliver(subject as PendingResult)
            8 -> {
                val v = owner as j0_2
                val adapter = v.g as androidx.recyclerview.widget.h_2
                // Proceeds only when adapter.g still equals v.c; otherwise the whole update is
                // dropped without touching the adapter.
                if (adapter.g == v.c) {
                    val newList = v.e
                    val updateOperations = subject as androidx.recyclerview.widget.u_2
                    val finalRunnable = v.f as Runnable
                    // Read before adapter.f is replaced below, so adapter.a receives the list that
                    // was in place before this update.
                    val previousList = adapter.f
                    adapter.e = newList
                    adapter.f = Collections.unmodifiableList(newList)
                    updateOperations.a(adapter.a)
                    adapter.a(previousList, finalRunnable)
                }
            }
            9 -> {
                val v = owner as ConstraintController
                val resolver = v.workManager.processor
                val itemId = subject as String

                var routeInfo: WorkSpec? = null
                synchronized(resolver.lock) {
                    // The lookup runs under the processor's lock; if no worker matches itemId,
                    // routeInfo stays null and nothing is registered.
                    val entry = resolver.findWorker(itemId)
                    if (entry != null) {
                        routeInfo = entry.spec
                    }
                }

                // Copied into a val so the null check can smart-cast it, which the captured var
                // would not allow.
                val route = routeInfo
                // Specs whose constraints equal WorkConstraints.NONE are skipped; otherwise the
                // spec and the listener returned by ConstraintWatch.listen are stored under the
                // same WorkIds key inside v.lock.
                if (route != null && WorkConstraints.NONE != route.constraints) {
                    val routes = v.lock
                    synchronized(routes) {
                        v.specs[WorkIds.keyOf(route)] = route
                        val stopper = ConstraintWatch.listen(
                            v.tracker,
                            route,
                            (v.taskExecutor as TaskExecutor).dispatcher,
                            v
                        )
                        v.jobs[WorkIds.keyOf(route)] = stopper
                    }
                }
            }
            10 -> {
                val frameState = FrameState.instance()
                // MainThreadCheck.verify() runs before any state changes; the listener removed
                // below is subject, which is cast to the same type as owner.
                MainThreadCheck.verify()
                frameState.drawn.set(true)

                val waiter = owner as com.bumptech.glide.manager.d_2
                waiter.c.c = true
                val view = waiter.b
                view.viewTreeObserver.removeOnDrawListener(subject as com.bumptech.glide.manager.d_2)
                waiter.c.b.clear()
            }
            11 -> {
                // If the view has been collected, only a "WebView is null" message is reported and
                // the script is not loaded.
                val target = ((subject) as WeakReference<*>).get() as WebView?
                if (target != null) {
                    target.loadUrl((owner) as String)
                } else {
                    com.velvovik.adapters.exchange.a_2.a("zu\$zz", "Failed to evaluate script. WebView is null")
                }
            }
            12 -> {
                val eventWriter = owner as com.velvovik.internal.a_2
                val dest = subject as com.velvovik.internal.services.h_2
                var remaining: Long?
                try {
                    // Epoch milliseconds do not depend on the calendar's time zone; if reading the
                    // clock throws, the failure is reported and the timestamp becomes 0.
                    remaining = Calendar
                        .getInstance(TimeZone.getTimeZone("UTC"))
                        .getTimeInMillis()
                } catch (e: Throwable) {
                    C0_2.q(6, "Tracking Service: time failed", C0_2.h(": ", e), "CAS.AI")
                    remaining = null
                }
                val timestamp = remaining ?: 0L
                eventWriter.b("time")
                eventWriter.j(timestamp)
                // The text is read from eventWriter.a only after h(3, 5, "}") has been applied,
                // and it is then passed to dest.k with false.
                eventWriter.h(3, 5, "}")
                val jsonStr = eventWriter.a.toString()
                dest.k(jsonStr, false)
            }
            13 -> (owner as AdPresenter).ad.show(subject as Activity)
            14 -> {
                val initFn = owner as Runnable
                // scheduleNext runs in finally under guard.lock, so the next step is scheduled
                // even when initFn throws; that exception still propagates afterwards.
                try {
                    initFn.run()
                } finally {
                    val guard = subject as SerialExecutor
                    synchronized(guard.lock) {
                        guard.scheduleNext()
                    }
                }
            }
            15 -> {
                val holder = owner as LimitedWorkerPool
                var round = 0

                // Yields back to the dispatcher after 16 tasks if it wants the thread.
                do {
                    try {
                        (subject as Runnable).run()
                    } catch (e: Throwable) {
                        // A throwing task is reported with Contexts.EMPTY and skipped; the loop
                        // carries on with the next task.
                        ErrorHandling.report(Contexts.EMPTY, e)
                    }
                    // When the pool has no next task, run() returns and this worker ends;
                    // otherwise the fetched task becomes subject for the next pass.
                    subject = holder.nextTask() ?: return
                    round = round + 1
                } while (round < 16 || !Dispatching.isDispatchNeeded(holder.dispatcher, holder))

                // Re-submits this same instance, whose subject already holds the next fetched
                // task, so that task runs when the dispatcher resumes it.
                Dispatching.dispatch(holder.dispatcher, holder, this)
            }
            16 -> runWorker()
            17 -> {
                val sessionListener = (owner as RepoTask).repo
                val queryTarget = subject as ListenerQuery
                val origin = queryTarget.spec.path.front()
                // Queries whose path starts with SpecialKeys.INFO go to the info tree and all
                // others to the server tree; either way ListenerCallable runs synchronously on
                // that tree's store and the returned list is passed to postEvents.
                val session = if (origin != null && origin == SpecialKeys.INFO) {
                    val conn = sessionListener.infoTree as ListenerTree
                    conn.store.runSync(ListenerCallable(conn, queryTarget, 0)) as List<*>
                } else {
                    val conn = sessionListener.serverTree as ListenerTree
                    conn.store.runSync(ListenerCallable(conn, queryTarget, 0)) as List<*>
                }
                sessionListener.postEvents(session)
            }
            18 -> {
                val eventTarget = owner as Throwable
                // Throws on whichever thread runs this task, with subject as the message and owner
                // as the cause.
                throw RuntimeException(subject as String, eventTarget)
            }
            19 -> {
                val raw = (owner as com.velvovik.adapters.exchange.rendering.views.webview.mraid.i).d as Connection
                val text = subject as String
                // Messages that arrive after the connection is closed are dropped; otherwise the
                // idle timer is reset before any handling.
                if (!raw.closed) {
                    raw.resetIdleTimer()
                    // Once a frame reader exists, each message is treated as a frame and handled
                    // directly.
                    if (raw.frameReader != null) {
                        raw.handleFrame(text)
                    } else {
                        // A short numeric message announces how many frames follow.
                        var pendingJs: String? = text
                        // Example: "3" expects three frames and is not handled itself; "0" and
                        // "-1" parse, expect nothing and are also consumed; "hello", or any text
                        // over six characters, expects one frame and is handled as that frame. Six
                        // characters cannot overflow Int.
                        if (text.length <= 6) {
                            try {
                                val parsed = text.toInt()
                                if (parsed > 0) {
                                    raw.expectFrames(parsed)
                                }
                                pendingJs = null
                            } catch (e: NumberFormatException) {
                                raw.expectFrames(1)
                            }
                        } else {
                            raw.expectFrames(1)
                        }
                        if (pendingJs != null) {
                            raw.handleFrame(pendingJs)
                        }
                    }
                }
            }
            20 -> {
                val raw = (owner as com.velvovik.adapters.exchange.rendering.views.webview.mraid.i).d as Connection
                val cause = subject as WebSocketError
                // An EOFException cause is logged without the error object and any other error
                // with it; both paths then close the connection through Connection.onClosed.
                if (cause.cause != null && cause.cause is EOFException) {
                    raw.logger.debug("WebSocket reached EOF.", null)
                } else {
                    raw.logger.debug("WebSocket error.", cause)
                }
                Connection.onClosed(raw)
            }
            21 -> {
                val retryHelper = owner as RetryHelper
                // Cleared before the connect attempt runs, so a value set during the attempt is
                // not overwritten afterwards.
                retryHelper.scheduledTask = null
                (subject as ConnectTask).run()
            }
            22 -> {
                val v = owner as ThreadTask
                // With strictNetwork set, any network access on this thread kills the process; the
                // StrictMode policy is set on the executing thread and stays in effect after this
                // task ends.
                if (v.strictNetwork) {
                    StrictMode.setThreadPolicy(
                        StrictMode.ThreadPolicy.Builder()
                            .detectNetwork()
                            .penaltyDeath()
                            .build()
                    )
                }
                try {
                    (subject as Runnable).run()
                } catch (ignored: Throwable) {
                    // Any Throwable from the task is swallowed and is logged only when the tag is
                    // loggable at level 6 (ERROR).
                    if (Log.isLoggable("GlideExecutor", 6)) {
                        Log.e("GlideExecutor", "Request threw uncaught throwable", ignored)
                    }
                }
            }
            23 -> {
                val v = owner as SwipeDismissBehavior<*>
                val dragCallback = v.a
                val blockingView = subject as View
                // Re-posts itself every animation frame while settleStep() returns true. Once the
                // callback is null or settling ends, a dismissing swipe tells the listener.
                if (dragCallback != null && dragCallback.settleStep()) {
                    // Posting this same instance carries dismiss and the view into the next frame.
                    blockingView.postOnAnimation(this)
                } else if (dismiss) {
                    v.listener?.onDismiss(blockingView)
                }
            }
            24 -> {
                val invoker = owner as ValuePair
                val batch = subject as ArrayList<*>
                val batchCount = batch.size
                var cursor = 0
                while (cursor < batchCount) {
                    val item = batch[cursor] as Event
                    // Each event is logged before it fires when the reporter allows; an event that
                    // throws stops the rest of the batch, since nothing here catches it.
                    val reporter = invoker.second as TimeLeft
                    if (reporter.isLoggable()) {
                        reporter.log("Raising " + item.toString(), null)
                    }
                    item.fire()
                    cursor++
                }
            }
            else -> {
                // Every kind outside 0..24 ends up here: a non-empty map is sent as JSON, while an
                // empty map reports success with an empty result when the reason is null and
                // failure with that reason otherwise.
                val callback = subject as SignalsCallback
                val signals = owner as ValuePair
                val payload = signals.first as HashMap<*, *>
                if (payload.size > 0) {
                    val encoded = JSONObject(payload).toString()
                    callback.onSignalsCollected(encoded)
                } else {
                    val reason = signals.second as String?
                    if (reason == null) {
                        callback.onSignalsCollected("")
                    } else {
                        callback.onSignalsCollectionFailed(reason)
                    }
                }
            }
        }
    }

    override fun toString(): String {
        // Kind 12 shows the event text built so far, and kind 16 shows the running task or, when
        // none is running, the state name, e.g. state 4 prints RUNNING; every other kind uses the
        // default toString().
        return when (kind) {
            12 -> ((owner as com.velvovik.internal.a_2).a.toString())
            16 -> (subject as Runnable?)?.let { "SequentialExecutorWorker{running=$it}" }
                ?: "SequentialExecutorWorker{state=${
                    when ((owner as SequentialExecutor).state) {
                        1 -> "IDLE"
                        2 -> "QUEUING"
                        3 -> "QUEUED"
                        4 -> "RUNNING"
                        else -> "null"
                    }
                }}"
            else -> super.toString()
        }
    }

    companion object {
        private const val EVENT_IMPRESSION = 3
        private const val EVENT_SHOW_FAIL = 8

        // Opens the tracking event's JSON object with its name and sequence number.
        private fun buildEventWriter(eventId: Int, eventCount: Int): com.velvovik.internal.a_2 =
            com.velvovik.internal.a_2().apply {
                i(3, "{")
                // Ids with no entry in this table, 10 through 16 among them, are named "wrong".
                val name = when (eventId) {
                    0 -> "load"
                    1 -> "load_fail"
                    2 -> "loaded"
                    EVENT_IMPRESSION -> "impression"
                    4 -> "click"
                    5 -> "reward"
                    6 -> "start"
                    7 -> "show"
                    EVENT_SHOW_FAIL -> "show_fail"
                    9 -> "showed"
                    17 -> "source_load"
                    18 -> "source_fill"
                    19 -> "source_win"
                    20 -> "source_loss"
                    else -> "wrong"
                }
                b("event_name")
                d(name)
                b("event_num")
                g(eventCount)
            }
    }
}
