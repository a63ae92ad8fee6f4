/*
 * Holds the image and text views of one login-type row for JallaRenLoginTypeAdapter.
 */
package com.jallaren.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallaren.tools.JallaRenRes;

class LoginTypeViewHoder extends RecyclerView.ViewHolder{

    public ImageView login_type_ib;
    public TextView login_type_tv;

    /**
     * Leaves both view fields null; the adapter only uses the constructor that takes an Activity.
     */
    public LoginTypeViewHoder(@NonNull View itemView) {
        super(itemView);
    }

    public LoginTypeViewHoder(Activity ac,@NonNull View itemView) {
        super(itemView);
        // Both ids are looked up by resource name through JallaRenRes, with the Activity used for
        // the lookup.
        login_type_ib = itemView.findViewById(JallaRenRes.getId(ac, "jallaren_login_type_item"));
        login_type_tv = itemView.findViewById(JallaRenRes.getId(ac, "jallaren_login_type_item_tv"));
    }
}
