package com.jallaren.model;

/** One row of the login type list: its name and the drawable shown for it. */
public class JallaRenLoginTypeItem {
    public String name;
    public int drawable_id;

    public JallaRenLoginTypeItem(String name, int drawable_id) {
        this.name = name;
        this.drawable_id = drawable_id;
    }
}
