/*
 * Forwards battery broadcasts to the CoreLibrary singleton. The first two matched actions switch a
 * low-battery flag and report it through setBatteryLevel, while the last two report the charge
 * state as true or false. The flag suppresses repeated reports, so the library sees only changes
 * between low and normal. Each forward sits in a try/catch, so a library failure is logged instead
 * of leaving onReceive.
 */
package me.actv8.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import me.actv8.core.impl.CoreLibrary;

/**
 * Receiver to know the status of the battery of the phone.
 */
public class BatteryLevelReceiver extends BroadcastReceiver {

    /**
     * Starting false means the second flag action is ignored until a low report has been made.
     */
    private boolean batteryLowFlag = false; /* We assume the battery is normal at the time the SDK starts*/

    @Override
    public void onReceive(Context context, Intent intent) {
        CLog.i(DailyTrigger.start(""), intent.getAction() + "");
        String action = intent.getAction();
        if (action.equals(DailyTrigger.start("")))
        {
            // Already low: a repeated low action makes no second setBatteryLevel(true) call.
            if (batteryLowFlag)
                return;
            batteryLowFlag = true;
            try {
                CoreLibrary.getInstance().setBatteryLevel(batteryLowFlag);
            } catch (Exception e) {
                CLog.e(DailyTrigger.start(""),Log.getStackTraceString(e));
            }
        } else if (action.equals(DailyTrigger.start(""))) {
            // Symmetric guard: leaving the low state is reported only once, and only after a low
            // report.
            if (!batteryLowFlag)
                return;
            batteryLowFlag = false;
            try {
                CoreLibrary.getInstance().setBatteryLevel(batteryLowFlag);
            } catch (Exception e) {
                CLog.e(DailyTrigger.start(""),Log.getStackTraceString(e));
            }
        } else if (action.equals(DailyTrigger.start(""))) {
            // No flag guards the charge-state branches, so each matching broadcast calls
            // setBatteryChargeState again.
            try {
                CoreLibrary.getInstance().setBatteryChargeState(true);
            } catch (Exception e) {
                CLog.e(DailyTrigger.start(""),Log.getStackTraceString(e));
            }
        } else if (action.equals(DailyTrigger.start(""))) {
            try {
                CoreLibrary.getInstance().setBatteryChargeState(false);
            } catch (Exception e) {
                CLog.e(DailyTrigger.start(""),Log.getStackTraceString(e));
            }
        }
    }
}
