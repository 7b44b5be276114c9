package com.garvimex.mobile.interf;

/**
 * 功能：返回数据
 * 简单： 返回数据
 * 详细： 返回数据：请求结果，请求结果信息
 *
 */
public interface HttpData {
    /**
     * Callers receive either a result object or a failure message.
     */
    void onSuccess(Object result);
    void onFailed(String msg);
}
