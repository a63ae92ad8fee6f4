package com.jallaren.interfaces;

/** The body of the backend's answer, or null when no answer came. */
public interface JallaRenHttpsResult {
    void result(String result);
}
