package app.callbacks

import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import com.inmobi.media.ads.network.inmobiJson.model.Image
import com.inmobi.media.wj
import com.mbridge.msdk.config.dynamic.baseview.cusview.FeedBackLinerLayout
import com.landalin.christmasstimer.widget.ShowRewardedAction
import com.yandex.div.core.view2.BindingContext
import com.yandex.div.core.view2.divs.DivActionBinder
import com.yandex.div.json.expressions.Expression
import compat.ConfirmDialog
import yads.e90
import yads.h90
import yads.n0_2
import yads.nb
import yads.t52

/**
 * One listener class serves several click targets. kind picks the branch, and first and second
 * must hold the types that branch casts to, or onClick throws ClassCastException at click time.
 */
class ClickDispatcher(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> n0_2.a(first as n0_2, second as h90, view)
            1 -> nb.a(first as nb, second as e90, view)
            2 -> t52.a(first as t52, second as CheckBox, view)
            3 -> DivActionBinder.a(first as Expression<Int>, second as BindingContext, view)
            4 -> wj.a(first as wj, second as Image, view)
            5 -> FeedBackLinerLayout.b(
                first as FeedBackLinerLayout,
                second as RadioButton,
                view
            )
            else -> {
                // Any kind outside 0..5 ends up here.
                val c = first as com.velvovik.adapters.exchange.rendering.views.webview.mraid.i
                val d = second as ConfirmDialog
                // c.d holds the late-initialized onOkClicked callback
                val onOkClicked = c.d as ShowRewardedAction?
                    ?: throw UninitializedPropertyAccessException("lateinit property onOkClicked has not been initialized")
                onOkClicked.invoke()
                // Dismiss comes after the callback, so if onOkClicked throws, the dialog stays
                // shown.
                d.dismiss()
            }
        }
    }
}
