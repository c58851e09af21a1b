/*
 * Fills a dialog from one AppInfo and wires its two buttons. The dialog is only built here; the
 * caller decides when to show it.
 */
package ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalin.adverts.DismissClickListener;
import com.landalin.adverts.RuStoreLinkClickListener;
import com.landalin.christmasstimer.R;
import com.velvovik.adapters.exchange.rendering.sdk.deviceData.managers.AppInfo;

/**
 * Offers one of the maker's apps: the install button opens it in the store, close dismisses.
 */
public final class AppDialog extends Dialog {
    public AppDialog(Activity activity, AppInfo appInfo) {
        super(activity);
        // The layout must be set before the findViewById calls below. Otherwise they return null
        // and the setters throw.
        setContentView(R.layout.app_dialog);
        ((ImageView) findViewById(R.id.app_icon)).setImageDrawable(appInfo.icon);
        ((TextView) findViewById(R.id.app_title)).setText(appInfo.title);
        ((TextView) findViewById(R.id.app_text)).setText(appInfo.text);
        // The listener gets the activity, the app's data and this dialog, so a single click has
        // both the store id and the dialog to act on.
        findViewById(R.id.install_button).setOnClickListener(new RuStoreLinkClickListener(activity, appInfo, this));
        findViewById(R.id.close_button).setOnClickListener(new DismissClickListener(this));
    }
}
