package com.zalvefen.daxia.daxiatechdeviceapp.module.exsemob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the VIDEO_TIMER tick that FriendModule's setNotify schedules; it only logs the tick.
 */
public class AutoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AutoReceiver", "tick " + intent.getAction());
    }
}
