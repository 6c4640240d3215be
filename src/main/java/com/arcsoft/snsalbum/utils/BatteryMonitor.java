/*
 * Caches the battery level, scale, status and plug source from ACTION_BATTERY_CHANGED broadcasts
 * received while the receiver is registered. init() registers the receiver once and uninit()
 * unregisters it; both check mIsInited, so repeated calls do nothing and the two are meant to be
 * paired. The getters return the latest cached values, so level and scale read -1 until the first
 * broadcast arrives.
 */
package com.arcsoft.snsalbum.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryMonitor {
    private static final String TAG = "BatteryMonitor";

    /**
     * Returned by getLevel and getScale before any broadcast, and used as the default when the
     * level or scale extra is missing.
     */
    public static final int UNKNOW_VALUE = -1;

    private final Context mContext;
    private int mLevel = UNKNOW_VALUE;
    private int mScale = UNKNOW_VALUE;
    private int mCharge;
    private int mPluged;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getExtras().getInt(BatteryManager.EXTRA_LEVEL, UNKNOW_VALUE);
                int scale = intent.getExtras().getInt(BatteryManager.EXTRA_SCALE, UNKNOW_VALUE);
                // Status and plug source are stored on every broadcast, even when level and scale
                // have not changed.
                mCharge = intent.getExtras().getInt(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                mPluged = intent.getExtras().getInt(BatteryManager.EXTRA_PLUGGED, 0);
                if (level != mLevel || scale != mScale) {
                    mLevel = level;
                    mScale = scale;
                }
            }
        }
    };

    private boolean mIsInited = false;

    public BatteryMonitor(Context context) {
        mContext = context;
    }

    public void init() {
        if (!mIsInited) {
            mIsInited = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    public void uninit() {
        if (mIsInited) {
            mIsInited = false;
            mContext.unregisterReceiver(mReceiver);
        }
    }

    public int getLevel() {
        return mLevel;
    }

    public int getScale() {
        return mScale;
    }

    /**
     * Returns false when the status is charging or the device is on AC or USB power. Any other
     * plug source yields true, as does the state before any broadcast, when both fields are still
     * 0.
     */
    public boolean getNotCharge() {
        if(mCharge == BatteryManager.BATTERY_STATUS_CHARGING
                || mPluged == BatteryManager.BATTERY_PLUGGED_AC
                || mPluged == BatteryManager.BATTERY_PLUGGED_USB) {
            return false;
        }
        return true;
    }
}
