// Small stand-in for the consent dialog library, which no registry serves: asks the user to accept
// the privacy policy (its title a link to its URL) and remembers the acceptance for these policy
// versions, so that it is not asked again.
package com.renterix.turquazgdpr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Acceptance is stored under one preferences key built from the app id and both policy versions,
 * so raising either version asks again, while forceShow asks every time; the dialog cannot be
 * cancelled, so only the accept button closes it.
 */
public class GdprDialog {

    private final Activity activity;
    private final String privacyUrl;
    private final String privacyTitle;
    private final boolean gdpr;
    private final boolean kvkk;
    private final boolean forceShow;
    private final String acceptedKey;
    private AlertDialog dialog;

    public GdprDialog(Activity activity, String appId, String privacyUrl, String privacyTitle,
                      int gdprVersion, int kvkkVersion, boolean gdpr, boolean kvkk, boolean forceShow) {
        this.activity = activity;
        this.privacyUrl = privacyUrl;
        this.privacyTitle = privacyTitle;
        this.gdpr = gdpr;
        this.kvkk = kvkk;
        this.forceShow = forceShow;
        this.acceptedKey = "accepted_" + appId + "_" + gdprVersion + "_" + kvkkVersion;
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences("turquazgdpr", Context.MODE_PRIVATE);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** Shows the dialog unless these versions were accepted already. */
    public void create() {
        if (!forceShow && preferences().getBoolean(acceptedKey, false)) return;
        TextView message = new TextView(activity);
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, 0);
        message.setText(Html.fromHtml("Uygulamayı kullanarak <a href=\"" + Html.escapeHtml(privacyUrl) + "\">"
                + Html.escapeHtml(privacyTitle) + "</a> metnini kabul etmiş olursunuz."));
        message.setMovementMethod(LinkMovementMethod.getInstance());
        dialog = new AlertDialog.Builder(activity)
                .setTitle(gdpr && kvkk ? "GDPR / KVKK" : gdpr ? "GDPR" : "KVKK")
                .setView(message)
                .setCancelable(false)
                .setPositiveButton("Kabul Ediyorum", (d, which) -> preferences().edit().putBoolean(acceptedKey, true).apply())
                .show();
    }
}
