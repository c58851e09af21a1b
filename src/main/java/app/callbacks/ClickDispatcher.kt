package app.callbacks

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.velvovik.adapters.exchange.rendering.views.webview.mraid.VideoAdDialogData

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
                val dialogData = first as VideoAdDialogData
                val dialog = second as AlertDialog
                val onOkClicked = dialogData.onOkClicked
                    ?: throw UninitializedPropertyAccessException("lateinit property onOkClicked has not been initialized")
                onOkClicked.invoke()
                // Dismiss comes after the callback, so if onOkClicked throws, the dialog stays
                // shown.
                dialog.dismiss()
            }
        }
    }
}
