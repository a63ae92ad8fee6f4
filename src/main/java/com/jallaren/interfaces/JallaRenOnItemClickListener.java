package com.jallaren.interfaces;

/** A tap on the row at this position of a list. */
public interface JallaRenOnItemClickListener {
    void onClicked(int position);
}
