/*
 * Shows the terms text in a scroll area with two links, then refuse and agree buttons. Both
 * buttons call the callback JuHePrivacyCtrl holds before finishing, and agree first writes the
 * stored flag. Back presses are ignored and touches outside do not close the screen, so it closes
 * only through a button.
 */
package com.gartavia.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gartavia.ctrls.JuHePrivacyCtrl;
import com.jallaren.controller.JallaRenShuShuCtrl;
import com.jallaren.tools.JallaRenRes;

import org.json.JSONObject;

/**
 * The privacy-terms screen that JuHePrivacyCtrl opens with the server's texts in the "JuHe_Privacy"
 * extra. Agreeing stores privacy_ok in jh_privacy and continues the flow through the control's
 * callback; refusing tells the callback so and leaves the flow where it is.
 */
public class JuHePrivacyView extends Activity {
    public Button agreeButton;
    public Button refuseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the window does not finish the Activity, so an answer must come from a
        // button.
        setFinishOnTouchOutside(false);
        JSONObject privacy = new JSONObject();
        try {
            privacy = new JSONObject(getIntent().getStringExtra("JuHe_Privacy"));
        } catch (Exception e) {
            // an unreadable extra leaves the texts empty; the buttons still work
        }
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        // optString gives "" for a missing key, so an empty object yields empty text and links
        // with empty addresses.
        text.setText(privacy.optString("privacy_content"));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        content.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(link(JallaRenRes.getString(this, "jallaren_user_agreement"), privacy.optString("agreement_url")));
        content.addView(link(JallaRenRes.getString(this, "jallaren_privacy_policy"), privacy.optString("policy_url")));
        refuseButton = new Button(this);
        refuseButton.setText(JallaRenRes.getString(this, "jallaren_photo_refuse"));
        refuseButton.setOnClickListener(v -> {
            // The refusal is tracked as "Terms_init_refuse" before the callback hears of it.
            JallaRenShuShuCtrl.instance().track("Terms_init_refuse", null);
            JuHePrivacyCtrl.getInstance().getJuHePrivacyCb().onJuHeFail("refuse");
            finish();
        });
        agreeButton = new Button(this);
        agreeButton.setText(JallaRenRes.getString(this, "jallaren_agree"));
        agreeButton.setOnClickListener(v -> {
            // apply() updates the in-memory preferences at once and writes to disk later, so the
            // flag is readable in this process before the callback runs.
            getSharedPreferences("jh_privacy", MODE_PRIVATE).edit().putBoolean("privacy_ok", true).apply();
            JuHePrivacyCtrl.getInstance().getJuHePrivacyCb().onJuHeSuccess("agree");
            finish();
        });
        content.addView(refuseButton);
        content.addView(agreeButton);
        setContentView(content);
    }

    private TextView link(String title, final String url) {
        TextView link = new TextView(this);
        link.setText(title);
        // The link's address is fixed when the view is built from the extra's texts.
        link.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        return link;
    }

    @Override
    public void onBackPressed() {
        // the terms need an answer
    }
}
