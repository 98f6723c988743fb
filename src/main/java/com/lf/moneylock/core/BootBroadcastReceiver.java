/*
 * Receiver whose onReceive does nothing, so each broadcast it gets has no effect beyond being
 * delivered.
 */
package com.lf.moneylock.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {

    public BootBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }

}
