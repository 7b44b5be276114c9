package com.garvimex.mobile.interf;

/**
 * 功能：返回判断
 * 简单： 返回判断
 * 详细： 返回接口判断：成功，失败
 *
 */
public interface State {
    /**
     * Same as HttpData, but the result is delivered as a String.
     */
    void onSuccess(String result);
    void onFailed(String msg);
}
