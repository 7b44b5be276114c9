/*
 * Lazily created singleton with no members beyond getInstance, which uses double-checked locking
 * on the ToastManager class object.
 */
package com.garvimex.mobile.utils;

public class StringUtils {
    public static StringUtils stringUtils;
    
    private StringUtils(){}
    
    public  static StringUtils getInstance()
    {
        if(stringUtils == null)
        {
            synchronized(ToastManager.class)
            {
                if(stringUtils == null)
                {
                    stringUtils = new StringUtils();
                }
            }
        }
        return stringUtils;
    }
    
    
}
