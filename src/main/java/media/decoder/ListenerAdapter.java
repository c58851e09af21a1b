/*
 * Adapts one captured object to many single-method callback interfaces. The object stored in
 * payload is cast to whatever type the invoked method needs. In apply, handle and invoke, kind
 * selects which branch runs, while the other methods ignore it. Most invoke branches forward the
 * payload to a player listener callback, but some store values or add counts on metrics listeners
 * instead. The caller has to pair each kind with a payload, and for invoke a listener, of the
 * types that branch casts to, or a ClassCastException follows.
 */
package media.decoder;

import video.FrameReleaseHelper;

import stream.StreamMetadata;

import source.LoadEventInfo;
import source.LoadData;

import jobs.CompletionHandler;

import coroutines.Deferred;
import coroutines.Job;

import android.app.usage.UsageStatsManager;
import android.location.LocationManager;
import android.view.Display;

import com.applovin.shadow.okhttp3.Call;
import com.applovin.shadow.okhttp3.EventListener;
import com.applovin.shadow.okhttp3.internal.Util;
import com.google.android.exoplayer2.metadata.Metadata;
import com.yandex.div.core.view2.divs.widgets.DivPagerView;
import com.yandex.div.internal.widget.indicator.PagerIndicatorView;

import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable;
import io.appmetrica.analytics.coreapi.internal.servicecomponents.ActivationBarrierCallback;
import io.appmetrica.analytics.impl.C2_2;
import io.appmetrica.analytics.impl.P5;
import io.appmetrica.analytics.impl.l2_2;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import util.MathUtil;
import util.ListenerAction;

import playback.PlaybackIssue;
import playback.PlayerListener;
import playback.TrackSelectionParams;

import core.MediaDetails;
import core.PlayerIssue;
import core.DeviceDetails;
import core.PlayerEventListener;
import core.PlayerHolder;

import futures.FutureResolver;

import engine.PlayerHandle;
import engine.PlayerCore;

public final class ListenerAdapter implements
        EventListener.Factory, FunctionWithThrowable,
        ActivationBarrierCallback,
        components.DeferredHandler, DivPagerView.OnItemsUpdatedCallback,
        ListenerAction, FutureResolver, tools.ListenerEvent,
        seek.TimeConverter {
    /**
     * Selects the branch in apply, handle and invoke; the constructors fix it for the object's
     * lifetime.
     */
    public final int kind;
    public final Object payload;

    /**
     * The middle argument is ignored.
     */
    public ListenerAdapter(int kind, Object unused, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    public ListenerAdapter(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Always produces kind 15 and keeps only loadData, which invoke later reads for its type; the
     * event time, load info, error and cancel flag are not stored.
     */
    public ListenerAdapter(analytics.EventTime eventTime, LoadEventInfo loadEventInfo, LoadData loadData,
            IOException error, boolean wasCanceled) {
        this.kind = 15;
        this.payload = loadData;
    }

    /**
     * The payload must be a FrameReleaseHelper; both of its vsync fields are rewritten on every
     * call.
     */
    public void onDisplayChanged(Display display) {
        FrameReleaseHelper helper =
                (FrameReleaseHelper)
                        this.payload;
        if (display != null) {
            // The vsync offset is 80% of the frame duration.
            helper.vsyncOffsetNs = (helper.vsyncDurationNs = (long) (1e9 / display.getRefreshRate())) * 80L / 100L;
        } else {
            util.Log.warn("VideoFrameReleaseHelper", "Unable to query display refresh rate");
            // Both fields take the same sentinel value when no display is available.
            helper.vsyncDurationNs = -9223372036854775807L;
            helper.vsyncOffsetNs = -9223372036854775807L;
        }
    }

    @Override
    public Object apply(Object target) {
        // Kind 2 handles a UsageStatsManager target, and every other kind handles a
        // LocationManager target.
        switch (this.kind) {
            case 2:
                return C2_2.c(
                        (l2_2) this.payload,
                        (UsageStatsManager) target);
            default:
                return io.appmetrica.analytics.location.impl.u_2.a(
                        (io.appmetrica.analytics.location.impl.u_2) this.payload,
                        (LocationManager) target);
        }
    }

    @Override
    public Object attachCompleter(futures.Completer completer) {
        // The completion handler passes the deferred's outcome to the completer; the returned
        // string serves only as a label.
        Job future = (Deferred) this.payload;
        future.invokeOnCompletion(new CompletionHandler(1, completer, future));
        return "Deferred.asListenableFuture";
    }

    @Override
    public long toTargetTime(long shift) {
        StreamMetadata multiplier = (StreamMetadata) this.payload;
        // Converts microseconds to a sample index. Example: 500,000 µs at 44,100 Hz gives 22,050,
        // which is clamped to 9,999 if totalSamples is 10,000; negative results clamp to 0.
        return MathUtil.clamp(shift * multiplier.sampleRate / 1000000L, 0L, multiplier.totalSamples - 1L);
    }

    public void c() {
        // The payload must be a PagerIndicatorView.
        PagerIndicatorView.a(
                (PagerIndicatorView) this.payload);
    }

    @Override
    public EventListener create(Call call) {
        // Every created listener is derived from the same payload listener, combined with the
        // given call.
        return Util.a((EventListener) this.payload, call);
    }

    @Override
    public void handle(components.Provider result) {
        // Kind 4 stores the provided feature instance; any other kind accepts only a null result.
        switch (this.kind) {
            case 4:
                ((holder.FeatureHolder) this.payload).instance.set((feature.Feature) result.get());
                return;
            default: {
                AtomicReference reference = ((holder.FeatureHolder) this.payload).instance;
                // The handled type has no instances, so only null can be stored.
                if (result.get() != null) {
                    throw new ClassCastException();
                }
                reference.set(null);
                return;
            }
        }
    }

    @Override
    public void invoke(Object listener) {
        // Cases 8 to 12 call a PlayerEventListener, 18 to 22 a PlayerListener, 24 and the default
        // branch a stats MetricsCollector, and 13 to 15 an analytics MetricsListener.
        switch (this.kind) {
            case 8: {
                MediaDetails m = (MediaDetails) this.payload;
                ((PlayerEventListener) listener).onMediaMetadataChanged(m);
                return;
            }
            case 9: {
                cues.CueList m = (cues.CueList) this.payload;
                ((PlayerEventListener) listener).onCues(m);
                return;
            }
            case 10: {
                PlayerHolder s = (PlayerHolder) this.payload;
                ((PlayerEventListener) listener)
                        .onMediaMetadataChanged(
                                s.player.mediaMetadata);
                return;
            }
            case 11: {
                Metadata m = (Metadata) this.payload;
                ((PlayerEventListener) listener).onMetadata(m);
                return;
            }
            case 12: {
                DeviceDetails m = (DeviceDetails) this.payload;
                ((PlayerEventListener) listener).onDeviceInfoChanged(m);
                return;
            }
            case 18: {
                playback.MediaInfo m = (playback.MediaInfo) this.payload;
                int i = PlayerCore.marker;
                ((PlayerListener) listener).onMediaMetadataChanged(m);
                return;
            }
            case 19: {
                TrackSelectionParams m = (TrackSelectionParams) this.payload;
                int i2 = PlayerCore.marker;
                ((PlayerListener) listener)
                        .onTrackSelectionParametersChanged(m);
                return;
            }
            case 20: {
                captions.CueSet m = (captions.CueSet) this.payload;
                ((PlayerListener) listener).onCues(m);
                return;
            }
            case 21: {
                PlayerHandle s = (PlayerHandle) this.payload;
                ((PlayerListener) listener)
                        .onMediaMetadataChanged(
                                s.player.mediaMetadata);
                return;
            }
            case 22: {
                androidx.media3.common.Metadata m = (androidx.media3.common.Metadata) this.payload;
                ((PlayerListener) listener).onMetadata(m);
                return;
            }
            case 24: {
                PlaybackIssue m = (PlaybackIssue) this.payload;
                ((stats.MetricsCollector) (stats.StatsListener) listener).pendingIssue = m;
                return;
            }
            case 13: {
                PlayerIssue m = (PlayerIssue) this.payload;
                ((analytics.MetricsListener) (analytics.AnalyticsListener) listener).pendingIssue = m;
                return;
            }
            // Catches every kind without its own label; because Java matches labels rather than
            // position, the cases written after it still run for kinds 14 and 15.
            default: {
                counters.FrameCounters m = (counters.FrameCounters) this.payload;
                stats.MetricsCollector m_3 =
                        (stats.MetricsCollector) (stats.StatsListener) listener;
                // The counts accumulate, so each delivery adds to the totals rather than replacing
                // them.
                m_3.totalDroppedFrames += m.droppedFrames;
                m_3.totalRenderedFrames += m.renderedFrames;
                return;
            }
            case 14: {
                counters.FrameCounters m = (counters.FrameCounters) this.payload;
                analytics.MetricsListener m_2 = (analytics.MetricsListener) (analytics.AnalyticsListener) listener;
                // Same accumulation as the default branch, but applied to the analytics listener.
                m_2.totalDroppedFrames += m.droppedFrames;
                m_2.totalRenderedFrames += m.renderedFrames;
                return;
            }
            case 15: {
                LoadData response = (LoadData) this.payload;
                analytics.MetricsListener m = (analytics.MetricsListener) (analytics.AnalyticsListener) listener;
                // Only the most recent load error type is kept.
                m.loadErrorType = response.type;
                return;
            }
        }
    }

    @Override
    public void onWaitFinished() {
        // The payload must be a P5, which is passed through unchanged.
        P5.a((P5) this.payload);
    }
}
