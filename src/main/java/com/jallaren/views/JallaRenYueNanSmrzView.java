/*
 * Builds a vertical form in code and hands its values to JallaRenLoginController: the send-code
 * button passes only the phone text, and the confirm button passes the six identity fields. Both
 * listeners read the fields when tapped, so whatever the player (or a test) typed after onCreate
 * is what gets sent. Results come back through JallaRenStrCallBack and are shown as toasts. Only a
 * successful submit closes the activity; a failure leaves the form filled in for another try.
 */
package com.jallaren.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jallaren.controller.JallaRenLoginController;
import com.jallaren.interfaces.JallaRenStrCallBack;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenToast;

/**
 * Vietnam real-name form for the logged-in account: a code to the phone, then the identity
 * (country, document type and number, names) submitted through JallaRenLoginController.
 */
public class JallaRenYueNanSmrzView extends Activity {
    /**
     * Public so that LoginTest can fill the fields and tap the buttons directly; renaming or
     * hiding them breaks that test.
     */
    public EditText phone, country, idType, idNumber, firstName, lastName, middleName;
    public Button sendCodeButton, submitButton;

    /**
     * Resolves the hint by resource name through JallaRenRes and appends the field at once, so
     * on-screen order is the order of calls in onCreate.
     */
    private EditText field(LinearLayout content, String hint) {
        EditText field = new EditText(this);
        field.setHint(JallaRenRes.getString(this, hint));
        content.addView(field);
        return field;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout file is inflated; the addView order gives phone, send-code button, the six
        // identity fields, then the confirm button.
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        phone = field(content, "jallaren_smrz_phone");
        sendCodeButton = new Button(this);
        sendCodeButton.setText(JallaRenRes.getString(this, "jallaren_smrz_send_code"));
        content.addView(sendCodeButton);
        country = field(content, "jallaren_smrz_country");
        idType = field(content, "jallaren_smrz_id_type");
        idNumber = field(content, "jallaren_smrz_id_number");
        firstName = field(content, "jallaren_smrz_first_name");
        lastName = field(content, "jallaren_smrz_last_name");
        middleName = field(content, "jallaren_smrz_middle_name");
        submitButton = new Button(this);
        submitButton.setText(JallaRenRes.getString(this, "jallaren_confirm"));
        content.addView(submitButton);
        setContentView(content);

        // Inside the lambda `this` is the activity, which the controller receives as its context.
        sendCodeButton.setOnClickListener(v -> JallaRenLoginController.instance().sendYueNanSmrzPhoneCodeCtrl(this,
                phone.getText().toString(), new JallaRenStrCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // The result string from the controller is not shown; a fixed resource
                        // text tells the player the code went out.
                        JallaRenToast.showMsg(JallaRenYueNanSmrzView.this, JallaRenRes.getString(JallaRenYueNanSmrzView.this, "jallaren_smrz_code_sent"));
                    }

                    @Override
                    public void onFailed(String code, String message, String detail) {
                        // Only the message reaches the player; the code and detail are dropped.
                        JallaRenToast.showMsg(JallaRenYueNanSmrzView.this, message);
                    }
                }));
        // Any field may be empty, middle name included; the form checks nothing itself, so an
        // empty country is answered by the controller's failure, which LoginTest expects as
        // "country is required".
        submitButton.setOnClickListener(v -> JallaRenLoginController.instance().startYueNanSmrzSubmitCtrl(this,
                country.getText().toString(), idType.getText().toString(), idNumber.getText().toString(),
                firstName.getText().toString(), lastName.getText().toString(), middleName.getText().toString(), new JallaRenStrCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // Shows the text the controller returned on success, then closes the form;
                        // finish is reached on this path alone.
                        JallaRenToast.showMsg(JallaRenYueNanSmrzView.this, result);
                        finish();
                    }

                    @Override
                    public void onFailed(String code, String message, String detail) {
                        JallaRenToast.showMsg(JallaRenYueNanSmrzView.this, message);
                    }
                }));
    }
}
