/*
 * Opens the store listing of the app described by an AppInfo when a view is clicked, then closes
 * the dialog that holds the view. It tries the store app first through a deep link bound to its
 * package. If no activity handles that link, it tries a plain https link to the web catalog
 * instead, and shows a short toast if either attempt fails.
 */
package com.landalin.adverts

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.velvovik.adapters.exchange.rendering.sdk.deviceData.managers.AppInfo

class RuStoreLinkClickListener(
    val activity: Activity,
    val appInfo: AppInfo,
    val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        val appId = appInfo.appId
        // With a null or empty id no link is tried, but the dialog below is still dismissed.
        if (!appId.isNullOrEmpty()) {
            try {
                val ruStoreIntent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("rustore://catalog/app/$appId")
                    setPackage("ru.rustore.android")
                }
                activity.startActivity(ruStoreIntent)
            } catch (ruex: ActivityNotFoundException) {
                // The RuStore app is missing, fall back to the web catalog
                try {
                    val webIntent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("https://www.rustore.ru/catalog/app/$appId")
                    }
                    activity.startActivity(webIntent)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Toast.makeText(activity, "Ru Store", Toast.LENGTH_SHORT).show()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                Toast.makeText(activity, "Ошибка при открытии приложения", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        dialog.dismiss()
    }
}
