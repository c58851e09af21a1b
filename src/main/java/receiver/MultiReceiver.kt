/*
 * Routes broadcasts to one target object, and the kind code given at construction decides how.
 * Target is cast to the type that code implies, so a mismatched pair fails with ClassCastException
 * on the first broadcast. Kinds 0 and 2 just notify their target, and kind 1 turns known actions
 * into a boolean tracker state. Kinds 3 and 4 compute a network type code through connectionType
 * before reporting it, kind 5 posts work to a Handler, and any other kind re-reads audio
 * capabilities. Kind 0 and the fallback kind ignore the sticky value replayed when the receiver is
 * registered.
 */
package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler
import android.telephony.TelephonyManager

import audio.AudioCapabilityWatcher
import audio.CapabilityReader

import com.mbridge.msdk.config.component.info.provider.subprovider.f_2
import com.landalin.adverts.ReceiverComponent

import constraints.BatteryChargingTracker
import constraints.BatteryNotLowTracker
import constraints.BroadcastConstraintTracker
import constraints.StorageNotLowTracker

import dispatch.HandlerOwner

import listeners.BroadcastListener

import media.MediaUtil
import media.NetworkTypeTracker

import player.NetworkTypeMonitor
import player.PlayerUtil
import player.TelephonyDisplayCallback

import work.WorkLogger

class MultiReceiver(val target: Any, val kind: Int) :
    BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (kind) {
            0 -> {
                // isInitialStickyBroadcast is true when the intent is the cached sticky broadcast
                // delivered at registration, so only later broadcasts notify the listener.
                if (!isInitialStickyBroadcast) {
                    (target as BroadcastListener).onBroadcast()
                }
                return
            }

            1 -> {
                val tracker = target as BroadcastConstraintTracker
                // trackerType picks which actions are read: 0 for power and charging actions, 1
                // for battery low or okay, and anything else for device storage. Actions outside
                // each set are logged but leave the state unchanged.
                when (tracker.trackerType) {
                    0 -> {
                        val action = intent.action
                        // A null action is skipped without logging.
                        if (action != null) {
                            WorkLogger.get().debug(BatteryChargingTracker.TAG, "Received $action")
                            when (action) {
                                "android.intent.action.ACTION_POWER_DISCONNECTED" -> tracker.setState(false)
                                "android.os.action.DISCHARGING" -> tracker.setState(false)
                                "android.os.action.CHARGING" -> tracker.setState(true)
                                "android.intent.action.ACTION_POWER_CONNECTED" -> tracker.setState(true)
                            }
                        }
                    }

                    1 -> {
                        if (intent.action != null) {
                            WorkLogger.get().debug(BatteryNotLowTracker.TAG, "Received " + intent.action)
                            when (intent.action) {
                                "android.intent.action.BATTERY_OKAY" -> tracker.setState(true)
                                "android.intent.action.BATTERY_LOW" -> tracker.setState(false)
                            }
                        }
                    }

                    else -> {
                        if (intent.action != null) {
                            WorkLogger.get().debug(StorageNotLowTracker.TAG, "Received " + intent.action)
                            when (intent.action) {
                                "android.intent.action.DEVICE_STORAGE_LOW" -> tracker.setState(false)
                                "android.intent.action.DEVICE_STORAGE_OK" -> tracker.setState(true)
                            }
                        }
                    }
                }
                return
            }

            2 -> {
                val b = target as ReceiverComponent
                b.onReceive()
                return
            }

            3 -> {
                val networkCallback = target as NetworkTypeMonitor
                val connectionType: Int = connectionType(context, PlayerUtil.SDK_INT)
                // On SDK 31 and above a code of 5 is not reported directly. A
                // TelephonyDisplayCallback is registered on the main executor and then
                // unregistered at once, and only a RuntimeException from that sequence makes this
                // branch report 5 itself.
                if (PlayerUtil.SDK_INT >= 31 && connectionType == 5) {
                    try {
                        val telephonyManager = context.getSystemService("phone") as TelephonyManager
                        val callback = TelephonyDisplayCallback(networkCallback, 0)
                        telephonyManager.registerTelephonyCallback(context.mainExecutor, callback)
                        telephonyManager.unregisterTelephonyCallback(callback)
                    } catch (e: RuntimeException) {
                        NetworkTypeMonitor.updateNetworkType(networkCallback, 5)
                    }
                } else {
                    NetworkTypeMonitor.updateNetworkType(networkCallback, connectionType)
                }
                return
            }

            4 -> {
                // Same flow as kind 3 but for a NetworkTypeTracker, with MediaUtil.SDK_INT as the
                // version source and 1 as the callback's mode argument.
                val networkCallback = target as NetworkTypeTracker
                val connectionType: Int = connectionType(context, MediaUtil.SDK_INT)
                if (MediaUtil.SDK_INT >= 31 && connectionType == 5) {
                    try {
                        val telephonyManager = context.getSystemService("phone") as TelephonyManager
                        val callback = TelephonyDisplayCallback(networkCallback, 1)
                        telephonyManager.registerTelephonyCallback(context.mainExecutor, callback)
                        telephonyManager.unregisterTelephonyCallback(callback)
                    } catch (e2: RuntimeException) {
                        NetworkTypeTracker.updateNetworkType(networkCallback, 5)
                    }
                } else {
                    NetworkTypeTracker.updateNetworkType(networkCallback, connectionType)
                }
                return
            }

            5 -> {
                // The work is posted to the owner's Handler instead of running inside onReceive.
                val handlerOwner = target as HandlerOwner
                (handlerOwner.handler as Handler).post(f_2(handlerOwner, 22))
                return
            }

            else -> {
                if (isInitialStickyBroadcast) {
                    return
                }
                val b = target as AudioCapabilityWatcher
                // Capabilities are re-read from the current context and intent together with the
                // watcher's audio attributes and routed device, then pushed to the watcher.
                b.onCapabilitiesChanged(CapabilityReader.read(context, intent, b.audioAttributes, b.routedDevice))
                return
            }
        }
    }

    // Maps the active network to a network type code; 0 when it can't be read, 1 when disconnected.
    private fun connectionType(context: Context, sdkInt: Int): Int {
        // A missing ConnectivityManager or a SecurityException when reading the active network
        // both yield 0, which is distinct from 1 for no connected network.
        val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager? ?: return 0
        val activeNetworkInfo: NetworkInfo? = try {
            connectivityManager.activeNetworkInfo
        } catch (e: SecurityException) {
            return 0
        }
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
            return 1
        }
        // Network types 0, 4 and 5 fall through to the subtype table, while the other types map
        // straight to a code; for example type 1 returns 2 and an unlisted type returns 8.
        when (activeNetworkInfo.type) {
            0, 4, 5 -> {}
            1 -> return 2
            6 -> return 5
            9 -> return 7
            else -> return 8
        }
        // Worked example: type 0 with subtype 13 returns 5, which in onReceive triggers the
        // telephony callback path on SDK 31 and above. Subtype 20 returns 9 only from SDK 29,
        // otherwise 0.
        return when (activeNetworkInfo.subtype) {
            1, 2 -> 3
            3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> 4
            13 -> 5
            18 -> 2
            20 -> if (sdkInt >= 29) 9 else 0
            else -> 6
        }
    }
}
