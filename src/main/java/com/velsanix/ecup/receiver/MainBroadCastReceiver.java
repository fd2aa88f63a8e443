package com.velsanix.ecup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Relays any non-null broadcast as a fresh, extra-less "com.velsanix.ecup.subReceiver" broadcast;
 * the incoming action and extras are dropped.
 */
public class MainBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context mContext, Intent intent) {

        if (intent != null) {
            Intent subIntent = new Intent();
            subIntent.setAction("com.velsanix.ecup.subReceiver");
            subIntent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(subIntent);
        }
    }
}
