/*
 * Callback for a request outcome: onSuccess gets a JSON string, onFailed an error message.
 */
package com.garvimex.mobile.etcsdk.interfaces;

public interface MYRequestCallBack {
    public void onSuccess(String json);
    public void onFailed(String msg);
}
