/*
 * Handles taps on the items of two widget-settings lists. The constructor that is used sets kind,
 * and onClick casts target and payload back to the matching types. A font tap applies the
 * typeface, saves the position under timer_font_key and calls showInterstitialIfDue. The first
 * background tap records the selection, shows an app dialog and stores a flag. On later background
 * taps, even positions open a rewarded-video prompt and odd positions apply the background at
 * once.
 */
package com.landalin.christmasstimer.widget

import app.callbacks.ClickDispatcher
import com.velvovik.adapters.exchange.rendering.sdk.deviceData.managers.AppInfo
import com.velvovik.adapters.exchange.rendering.views.webview.mraid.VideoAdDialogData
import com.landalin.christmasstimer.R
import listeners.DialogCloseListener
import utils.DialogUtils

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

class WidgetSettingsClickListener : View.OnClickListener {

    // 0: font item, 1: background item
    val kind: Int
    /**
     * This is stored as the common adapter type, and onClick casts it back according to kind, so
     * kind must match the constructor that was used.
     */
    val target: RecyclerView.Adapter<*>
    val payload: Any
    val position: Int

    constructor(target: FontAdapter, payload: Typeface, position: Int) {
        this.kind = 0
        this.target = target
        this.payload = payload
        this.position = position
    }

    /**
     * Here the payload is the view holder, and its applyBackground runs for odd positions once the
     * flag has been stored.
     */
    constructor(target: BackgroundAdapter, position: Int, payload: BackgroundViewHolder) {
        this.kind = 1
        this.target = target
        this.position = position
        this.payload = payload
    }

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val adapter = target as FontAdapter
                val typeface = payload as Typeface

                val activity = adapter.activity
                activity.updateTimerFont(typeface)

                // The position goes under timer_font_key, the key that TimerWidget.buildUpdate
                // reads as an index into ResourceArrays.fontNames.
                val editor = activity.prefs.edit()
                editor.putInt("timer_font_key", position)
                editor.apply()

                activity.adverts.showInterstitialIfDue()
            }
            else -> {
                val adapter = target as BackgroundAdapter
                val pos = position
                val holder = payload as BackgroundViewHolder

                // The selection is recorded before any dialog, so it changes even if the video
                // prompt is then dismissed.
                adapter.selected = pos
                val activity = adapter.activity

                val prefs = activity.getSharedPreferences(activity.getString(R.string.christmas_timer_prefs), Context.MODE_PRIVATE)
                // isFirstTime is true once the flag has been stored, which means on every tap
                // after the first.
                val isFirstTime = prefs.getBoolean("ads_dialog_showen", false)
                if (!isFirstTime) {
                    // The same index 4 is read from each of the parallel arrays, and the typed
                    // array is recycled once its drawable has been read.
                    val icons = activity.resources.obtainTypedArray(R.array.icons_array)
                    val firstAppInfo = AppInfo(
                        icons.getDrawable(4),
                        activity.resources.getStringArray(R.array.app_name_array)[4],
                        activity.resources.getStringArray(R.array.official_app_name)[4],
                        activity.resources.getStringArray(R.array.official_app_url)[4],
                    )
                    icons.recycle()
                    // The flag is saved before the dialog shows, so the first tap only shows this
                    // dialog and applies no background, and the dialog never shows again.
                    prefs.edit().putBoolean("ads_dialog_showen", true).apply()
                    DialogUtils.showAppDialog(activity, firstAppInfo)
                }
                Log.e("currentPosition.onClick= ", adapter.selected.toString())
                // Only once the app dialog has already been shown
                if (isFirstTime) {
                    // Even positions (0, 2, 4, and so on) go through the video prompt, whose OK
                    // action is ShowRewardedAction on this adapter.
                    if (pos % 2 == 0) {
                        val title = activity.getString(R.string.video_ad_title)
                        val subtitle = activity.getString(R.string.video_ad_text)
                        val videoAdDialogData =
                            VideoAdDialogData(
                                activity,
                                title,
                                subtitle,
                            )
                        val actionShowVideoAd = ShowRewardedAction(adapter)
                        videoAdDialogData.onOkClicked = actionShowVideoAd
                        val dialogBuilder = AlertDialog.Builder(activity, R.style.Theme_ChristmasStarterKit_Dialog_Transparent)
                        val inflater = activity.layoutInflater
                        val dialogView = inflater.inflate(R.layout.video_ad_dialog_layout, null)
                        dialogBuilder.setView(dialogView)
                        val dialog = dialogBuilder.create()
                        val window: Window? = dialog.window
                        // A transparent window background lets the inflated layout give the dialog
                        // its visible shape.
                        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        dialog.window!!.attributes.windowAnimations = R.style.DialogBasicAnimation
                        // The views are filled after show(); they belong to dialogView, so setting
                        // them afterwards still updates the visible dialog.
                        dialog.show()
                        val imageContainer = dialogView.findViewById<View>(R.id.gif_container)

                        val dialogTitle = dialogView.findViewById<TextView>(R.id.gif_title)
                        dialogTitle.text = title
                        val dialogText = dialogView.findViewById<TextView>(R.id.gif_text)
                        dialogText.text = subtitle
                        dialogText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                        val buttonCloseDialog = dialogView.findViewById<ImageView>(R.id.close_icon_id)
                        val buttonShowAds = dialogView.findViewById<Button>(R.id.continue_text)
                        buttonShowAds.isClickable = true
                        // The continue button passes videoAdDialogData, with onOkClicked set
                        // above, and the dialog to ClickDispatcher; the close button gets a
                        // DialogCloseListener for the same dialog.
                        buttonShowAds.setOnClickListener(ClickDispatcher(6, videoAdDialogData, dialog))
                        val buttonCloseApp = dialogView.findViewById<Button>(R.id.close_app_text)
                        buttonCloseApp.isClickable = true
                        buttonCloseApp.setOnClickListener(DialogCloseListener(dialog, 5))
                    } else {
                        holder.applyBackground()
                    }
                }
            }
        }
    }
}
