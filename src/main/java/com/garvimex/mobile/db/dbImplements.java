package com.garvimex.mobile.db;

import android.content.Context;

import java.util.List;

/**
 * Storage operations keyed by entity class; tables are created on demand.
 */
interface dbImplements {

    void openDb(Context context);

    /**
     * 插表 不存在创建
     *
     * @param classObj
     * @param obj
     */
    void add(Class<?> classObj, Object obj);

    /**
     * 查询 不存在插表
     *
     * @param classObj
     */
    List<Object> query(Class<?> classObj, String where);

    /**
     * db 删除
     *
     * @param classObj
     */
    boolean delete(Class<?> classObj, String where);


    /**
     * db 关闭
     */
    void closeDb();


}
