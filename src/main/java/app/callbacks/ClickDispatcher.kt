package app.callbacks

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.landalin.christmasstimer.widget.ShowRewardedAction

/**
 * The continue button of the video-ad dialog: first must hold the dialog's data and second the
 * dialog, or onClick throws ClassCastException at click time.
 */
class ClickDispatcher(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            else -> {
                val c = first as com.velvovik.adapters.exchange.rendering.views.webview.mraid.i
                val d = second as AlertDialog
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
