/*
 * Callback pair for cloud requests; each method receives a code and a payload.
 */
package com.landalia.plugincommonbase.callback;

/**
 * Answer of a cloud request; code 0 is success.
 */
public interface RequestCallback {
    void onSuccess(int code, Object o);

    void onFailure(int code, Object o);
}
