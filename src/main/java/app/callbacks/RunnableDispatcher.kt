/*
 * Bundles two untyped arguments with an integer kind into one Runnable, so a single class can be
 * handed to a handler or executor for many unrelated two-argument actions. run() casts first and
 * second to the types the chosen kind expects and performs that one action. A mismatched pairing
 * fails with ClassCastException only when run() executes. Kinds 0 through 28 each have a branch,
 * and every other value, negatives included, falls to the back-dispatcher branch.
 */
package app.callbacks

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import com.ironsource.adapters.vungle.banner.zr
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.logger.IronSourceError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import com.yandex.mobile.ads.rewarded.RewardedAdLoader
import common.CompositeHandler
import launch.WorkLauncher
import media.MediaLoader
import model.WorkId
import org.json.JSONObject
import player.StateManager
import player.StateUpdate
import seek.SeekInfo
import seek.UnseekableInfo
import work.CompletionListener
import work.JobProcessor
import work.RunToken
import yads.e9
import yads.i5_2
import yads.k4_2
import yads.ko2
import yads.l7
import yads.ni2
import yads.nu2
import yads.oe
import yads.oi2
import yads.pi2
import yads.qc0
import yads.qi2
import yads.qy1
import yads.ri2
import yads.th3
import yads.ub1
import yads.uf
import yads.uk
import yads.un
import yads.up
import yads.vm0
import yads.ym0
import yads.yo2
import yads.yv0
import yads.zh2

class RunnableDispatcher(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> ni2.a(first as l7, second as ni2)
            1 -> oe.a(first as oe, second as uf)
            2 -> oi2.a(first as oi2, second as k4_2)
            3 -> oi2.a(first as oi2, second as ub1)
            4 -> pi2.a(first as pi2, second as i5_2)
            5 -> pi2.a(first as l7, second as pi2)
            6 -> (first as qc0).b(second as yv0)
            7 -> qi2.a(first as k4_2, second as qi2)
            8 -> qi2.a(first as qi2, second as yo2)
            9 -> qy1.a(first as qy1, second as View)
            10 -> ri2.a(first as ri2, second as ko2)
            11 -> ri2.a(first as ri2, second as i5_2)
            12 -> ri2.a(first as l7, second as ri2)
            13 -> th3.a(first as ViewGroup, second as View)
            14 -> ub1.a(first as ub1, second as Activity)
            15 -> (first as uk).b(second as String)
            16 -> un.a(first as un, second as e9)
            17 -> up.a(first as up, second as Bitmap)
            18 -> (first as vm0).a(second as ym0)
            19 -> yo2.a(first as yo2, second as Activity)
            20 -> (first as zh2).b(second as nu2)
            21 -> {
                val c = first as StateUpdate
                // The manager is given the state read from the update's source, not the update
                // object itself.
                StateManager.`_access$300`(second as StateManager, c.source.state)
            }
            22 -> zr.a(first as JSONObject, second as zr)
            23 -> {
                val c = first as MediaLoader
                val d = second as SeekInfo
                // With metadata present the media is treated as unseekable with unknown duration
                c.seekInfo = if (c.metadata == null) d else UnseekableInfo(-9223372036854775807L)
                c.durationUs = d.durationUs
                // Live only when the length is not already known and the incoming duration equals
                // that sentinel. For example, lengthKnown false with durationUs at the sentinel
                // gives live true and dataType 7, while any real duration gives false and 1.
                val live = !c.lengthKnown && d.durationUs == -9223372036854775807L
                c.live = live
                c.dataType = if (live) 7 else 1
                c.listener.onSourceInfoChanged(c.durationUs, d.isSeekable, c.live)
                // Preparation is completed only while prepared is false; later updates still
                // refresh the fields and notify the listener above.
                if (!c.prepared) {
                    c.completePreparation()
                }
            }
            24 -> {
                val c = first as JobProcessor
                val d = second as WorkId
                // The listener walk holds c.lock, so it is serialized with any other code locking
                // on c.lock. Each listener gets onExecuted(d, false).
                synchronized(c.lock) { for (listener in c.listeners) (listener as CompletionListener).onExecuted(d, false) }
            }
            25 -> com.ironsource.adapters.yandex.interstitial.zr.b(
                first as InterstitialAdLoader,
                second as AdRequestConfiguration
            )
            26 -> {
                val c = first as WorkLauncher
                val d = second as RunToken
                (c.handler as CompositeHandler).stop(d, 3)
            }
            27 -> com.ironsource.adapters.yandex.rewardedvideo.zr.a(
                first as RewardedAdLoader,
                second as AdRequestConfiguration
            )
            28 -> LevelPlayNativeAd.e(first as LevelPlayNativeAd, second as IronSourceError)
            else -> {
                val c = first as ComponentActivity
                val d = second as OnBackPressedDispatcher
                ComponentActivity.`_access$addObserverForBackInvoker`(c, d)
            }
        }
    }
}
