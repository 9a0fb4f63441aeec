/*
 * Pauses the shared player when a phone call starts ringing or is answered. A process-wide
 * singleton registers call-state monitoring once, on the first initPhoneListener. Below API 31 it
 * uses a PhoneStateListener through listen. From API 31 it uses a TelephonyCallback, and only if
 * READ_PHONE_STATE is granted. Both callbacks bail out if their weak reference to the singleton is
 * gone. Both pause on RINGING and OFFHOOK. IDLE only logs, so playback is not resumed when the
 * call ends.
 */
package com.lanrivik.plugins.ljg_audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

/**
 *  电话监听处理类
 */
public class TelephonyUtil {
    private static final String TAG = TelephonyUtil.class.getSimpleName();
    /**
     * Eagerly created and held statically, so every caller shares one instance and one
     * registration.
     */
    private static TelephonyUtil instance = new TelephonyUtil();
    private Context context;
    private TXPhoneStateListener mPhoneListener;

    private TelephonyUtil() {
    }

    public static TelephonyUtil getInstance() {
        return instance;
    }

    /**初始化电话监听*/
    public void initPhoneListener(Context context) {
        // The stored context is replaced on each call, even when nothing new is registered.
        this.context = context;
        // mPhoneListener is created on every API level, even where it is not the registered
        // object, and serves as the guard that makes registration happen once.
        if (mPhoneListener == null) {
            mPhoneListener = new TXPhoneStateListener(this, context);
            TelephonyManager tm = context.getSystemService(TelephonyManager.class);
            // Android 12 以下注册 PhoneStateListener，以上注册 TelephonyCallback（需要 READ_PHONE_STATE）
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                tm.listen(mPhoneListener,
                        PhoneStateListener.LISTEN_CALL_STATE);
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // Callbacks run on the context's main executor, so pause is invoked on the main
                // thread.
                tm.registerTelephonyCallback(context.getMainExecutor(), new MyTelephonyCallback(this, context));
            }
        }
    }

    /**
     * Stops updates by listening with LISTEN_NONE, which applies to the PhoneStateListener path
     * registered through listen.
     */
    public void uninitPhoneListener(Context context) {
        if (mPhoneListener != null) {
            TelephonyManager tm =
                    (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * 电话状态监听
     */

    static class TXPhoneStateListener extends PhoneStateListener {
        WeakReference<TelephonyUtil> mWeakRef;
        private Context mContext;

        public TXPhoneStateListener(TelephonyUtil utils, Context context) {
            mWeakRef = new WeakReference<TelephonyUtil>(utils);
            mContext = context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            // Returns early if the singleton has been garbage collected. The listener only reads
            // the reference and does not keep the singleton alive.
            TelephonyUtil utils = mWeakRef.get();
            if (utils == null) {
                return;
            }

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.d(TAG, "onCallStateChanged: 电话挂机");
                    break;
                // RINGING has no break and falls through into OFFHOOK, so a ringing call calls
                // pause twice.
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.d(TAG, "onCallStateChanged: 电话等待接听");
                    LJGMediaPlayer.getInstance(mContext).pause();
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.d(TAG, "onCallStateChanged: 电话接听");
                    LJGMediaPlayer.getInstance(mContext).pause();
                    break;
            }
        }
    }

    // Android 12 及以上才能使用
    private class MyTelephonyCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {

        WeakReference<TelephonyUtil> mWeakRef;

        private Context mContext;


        public MyTelephonyCallback(TelephonyUtil utils, Context context) {
            mWeakRef = new WeakReference<TelephonyUtil>(utils);
            mContext = context;

        }

        /**
         * The API 31 form of the callback receives no number but keeps the same state handling,
         * including the fall-through from RINGING into OFFHOOK.
         */
        @Override
        public void onCallStateChanged(int state) {
            TelephonyUtil utils = mWeakRef.get();
            if (utils == null) {
                return;
            }

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.d(TAG, "onCallStateChanged: 电话挂机");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.d(TAG, "onCallStateChanged: 电话等待接听");
                    LJGMediaPlayer.getInstance(mContext).pause();
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.d(TAG, "onCallStateChanged: 电话接听");
                    LJGMediaPlayer.getInstance(mContext).pause();
                    break;
            }
        }
    }

}
