/*
 * Reads analytics options from the mediation configuration, restores a saved impression-revenue
 * total and reports it as an analytics event. j must run first: it sets the flags and waterfall
 * name, reloads the total, then calls reportImpression. reportImpression turns the total into a
 * currency value and logs it under zero, one or two event names chosen by flag bits. It then
 * zeroes the total and writes that zero under the key j reads.
 */
package app.analytics

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.applovin.impl.C0_2
import com.velvovik.internal.main.a_2
import com.velvovik.internal.services.g_2

class AnalyticsService : com.velvovik.internal.main.b_2, com.velvovik.mediation.b_2 {

    @JvmField
    var waterfallName: Any? = null
    @JvmField
    var analyticsFlags = 0
    @JvmField
    var impressionRevenue = 0L

    override fun getLogTag() = "Analytics service"

    override fun j(services: com.velvovik.adapters.exchange.rendering.sdk.calendar.e_2) {
        val options = (services.e as a_2).l
        if (options != null) {
            // A missing key yields 8, which has neither the 1024 nor the 64 bit set, so nothing is
            // logged unless the options set one of them.
            analyticsFlags = options.optInt("collectAnalytics", 8)
            options.optInt("revenueCommission", -1)
            val abTestFlags = options.optInt("abTestIgnore", 0)
            // When bit 1 of abTestIgnore is set, any earlier waterfall name is kept; otherwise it
            // is replaced, possibly with null.
            if (abTestFlags and 1 != 1) {
                waterfallName = options.opt("waterfallName")?.toString()
            }
        }

        if (g_2.j()) {
            analyticsFlags = 8
        }

        impressionRevenue = g_2.b().getLong("impression_revenue_bundle", impressionRevenue)
        reportImpression()
    }

    // Logs the accumulated revenue once, then stores the cleared amount.
    fun reportImpression() {
        val impression = impressionRevenue
        if (impression == 0L) return

        val collectFirebase = analyticsFlags and 1024 == 1024
        val collectCAS = analyticsFlags and 64 == 64
        if (collectCAS || collectFirebase) {
            // Example: a stored total of 1500000 is reported as a value of 1.5.
            val revenue = impression / 1000000.0
            val analytics = g_2.l
            if (analytics != null) {
                // Both events share one Bundle, so they carry identical parameters.
                val adPlatform = waterfallName as String? ?: "CAS"
                val params = Bundle().apply {
                    putString("ad_platform", adPlatform)
                    putString("ad_source", "ads_bundle")
                    putString("ad_format", "ads_bundle")
                    putString("ad_unit_name", "ads_bundle")
                    putString("currency", "USD")
                    putDouble("value", revenue)
                }
                if (collectFirebase) {
                    analytics.l0(params, "ad_impression")
                }
                if (collectCAS) {
                    analytics.l0(params, "CAS_Impression")
                }
            }
        }
        // The reset happens even when no event was logged, so an unlogged total is dropped rather
        // than kept for a later call.
        impressionRevenue = 0L
        val context: Context? = g_2.e.c as Application?
        if (context != null) {
            try {
                val preferences = context.getSharedPreferences("com.cleversolutions.ads.file", 0)
                val editor = preferences.edit()
                editor.putLong("impression_revenue_bundle", impressionRevenue)
                editor.apply()
            } catch (e: Throwable) {
                C0_2.q(6, "Service: Edit CAS Prefs failed", C0_2.h(": ", e), "CAS.AI")
            }
        }
    }
}
