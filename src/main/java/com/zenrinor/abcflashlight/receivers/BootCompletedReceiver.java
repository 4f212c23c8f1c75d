/*
 * Starts AbcFlashlightService when this broadcast arrives, after logging the action, unless
 * isServiceWork reports the service already running, so a repeated broadcast does not start it a
 * second time.
 */
package com.zenrinor.abcflashlight.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenrinor.abcflashlight.service.AbcFlashlightService;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("BootCompletedReceiver","onReceive: "+(intent==null?null:intent.getAction()));
        if (!AbcFlashlightService.isServiceWork(AbcFlashlightService.class, context)){
            AbcFlashlightService.startFlashLightService(context);
        }

    }
}
