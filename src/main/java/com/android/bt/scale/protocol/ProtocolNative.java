/*
 * Declares static methods whose bodies live in the native SocProtocol library. The library is
 * loaded once, when the class is first initialized, and callers pass bytes or strings in and get
 * strings back.
 */
package com.android.bt.scale.protocol;

import com.zh.bt.scale.common.utils.LogUtils;

public class ProtocolNative {
    private static final String TAG = "ProtocolNative";

    static {
        try {
            System.loadLibrary("SocProtocol");
            LogUtils.d(TAG,"load SocProtocol.so succeed !");
        } catch (Throwable e) {
            // A load failure is only logged, so the class still initializes, but any later native
            // call then throws UnsatisfiedLinkError.
            LogUtils.e(TAG,"load SocProtocol.so fail : "+e.getMessage());
        }
    }



    public static native void setEncryptionKey(byte[] key);
    public static native String getVersion();
    public static native String getPassword(String indata);

    public static native String parseScaleCmd(byte[] inData);

    public static native String getDataCrc(String inData);

    public static native String packageScaleCmd(String inData);

    public static native String packagePassOnScaleCmd(String inData);

    public static native void reset();

}
