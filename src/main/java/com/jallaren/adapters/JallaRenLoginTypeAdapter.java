/*
 * Shows a list of login types in a RecyclerView. Each row is inflated from the layout named
 * jallaren_login_type_item, held in a LoginTypeViewHoder, and filled with the item's name and
 * background drawable. A tap on a row's image goes through JallaRenClickTool to the listener given
 * by setOnItemClickListener, which receives that row's position.
 */
package com.jallaren.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallaren.interfaces.JallaRenOnItemClickListener;
import com.jallaren.model.JallaRenLoginTypeItem;
import com.jallaren.tools.JallaRenClickTool;
import com.jallaren.tools.JallaRenRes;

import java.util.List;

public class JallaRenLoginTypeAdapter extends RecyclerView.Adapter<LoginTypeViewHoder> {

    private Activity ac;
    private List<JallaRenLoginTypeItem> loginTypeList;
    private JallaRenOnItemClickListener onItemClickListener;


    @Override
    public void onBindViewHolder(@NonNull LoginTypeViewHoder hoder, final int position) {
        final JallaRenLoginTypeItem item = loginTypeList.get(position);
        hoder.login_type_tv.setText(item.name);
        hoder.login_type_ib.setBackgroundResource(item.drawable_id);

        // The Runnable captures the position passed at bind time and reads onItemClickListener
        // only when tapped, so the listener may be set after binding but must be set before the
        // first tap.
        JallaRenClickTool.bind(hoder.login_type_ib, new Runnable() {
            @Override
            public void run() {
                onItemClickListener.onClicked(position);
            }
        });

    }

    @NonNull
    @Override
    public LoginTypeViewHoder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(ac, JallaRenRes.getLayoutId(ac, "jallaren_login_type_item"), null);
        return new LoginTypeViewHoder(ac, view);
    }

    public void setOnItemClickListener(JallaRenOnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public JallaRenLoginTypeAdapter(Activity ac, List<JallaRenLoginTypeItem> loginTypeList) {
        this.ac = ac;
        // Keeps the caller's list by reference, and both binding and getItemCount read it
        // directly.
        this.loginTypeList = loginTypeList;
    }

    @Override
    public int getItemCount() {
        return loginTypeList.size();
    }
}
