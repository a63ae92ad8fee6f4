package com.jallaren.interfaces;

/** The player's answer to saving the account picture in the gallery. */
public interface JallaRenPhotoListener {
    void agreeSavePhoto();

    void refuseSavePhoto();
}
