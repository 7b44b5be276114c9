/*
 * Builds an Apache SSLSocketFactory that trusts the certificates in a keystore bundled as a raw
 * resource. getSocketFactory loads the keystore in the platform default type with no password and
 * wraps it in this subclass. If any step fails, it logs the error and returns null, and HttpsUtils
 * passes that result on to its clients.
 */
package com.garvimex.mobile.http;

import android.content.Context;
import android.util.Log;

import com.garvimex.mobile.sdk.etc.R;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SSLMyYiSocketFactory extends SSLSocketFactory{
	 private final static String TAG = "SSLCustomSocketFactory";
	 
	    /**
	     * The truststore is handed to the superclass, which checks server certificates against it.
	     */
	    public SSLMyYiSocketFactory(KeyStore truststore) throws Throwable {
	        super(truststore);
	            }

	    /**
	     * 获取以本地证书库校验的SSLSocketFactory,失败时返回null
	     *
	     * @return
	     */
	 public static SSLSocketFactory getSocketFactory(Context context){
		        SSLSocketFactory customSslSocketFactory = null;
		        try {
		            //从本地资源拿取 我们制作的证书
		            InputStream ins=context.getResources().openRawResource(R.raw.garvimex_keystore);//这里需要将证书放在工程res的对应raw目录下面
		            KeyStore truststore = KeyStore.getInstance(KeyStore.getDefaultType());
		            try {
		                // A null password loads the keystore without an integrity check. The
		                // finally block closes the stream even when loading fails.
		                truststore.load(ins, null);
		            } finally {
		                ins.close();
		            }
		            //使用自定义的 我们制作的证书的信息 来生产我们的 sslSocketFactory
		            customSslSocketFactory = new SSLMyYiSocketFactory(truststore);
		        } catch (Throwable e) {
		        	// Any Throwable, including a missing resource or a bad keystore, ends up here
		        	// and leaves the result null.
		        	Log.e(TAG, String.valueOf(e));
		        }
		        return customSslSocketFactory;
		    }
}
