/*
 * Runs a background Android service that scans for Eddystone beacons through the Kontakt SDK and
 * turns sightings into beacon triggers. onCreate sets up the SDK, the proximity manager, the
 * discovery listener and an optional namespace filter, then connects and starts scanning once the
 * manager reports ready. Each sighting is throttled per instance id through a map of last-trigger
 * times, and is suppressed when the foreground activity's class name matches an excluded name.
 * onBind returns null, so the service only runs in started mode.
 */
package me.actv8.core.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.filter.eddystone.EddystoneFilter;
import com.kontakt.sdk.android.ble.filter.eddystone.EddystoneFilters;
import com.kontakt.sdk.android.ble.manager.ProximityManager;
import com.kontakt.sdk.android.ble.manager.ProximityManagerFactory;
import com.kontakt.sdk.android.ble.manager.listeners.EddystoneListener;
import com.kontakt.sdk.android.ble.manager.listeners.simple.SimpleEddystoneListener;
import com.kontakt.sdk.android.common.KontaktSDK;
import com.kontakt.sdk.android.common.profile.IEddystoneDevice;
import com.kontakt.sdk.android.common.profile.IEddystoneNamespace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KontaktBeaconService extends Service {
    /**
     * Maps a beacon instance id to the epoch time in milliseconds when it last fired a trigger;
     * entries are written only when a trigger fires.
     */
    private HashMap<String,Long> beaconMap;
    /** The Proximity Manager */
    private ProximityManager proximityManager;

    @Override
    public void onCreate() {
        super.onCreate();
        KontaktSDK.initialize(DailyTrigger.start(""));
        beaconMap = new HashMap<>();
        proximityManager = ProximityManagerFactory.create(this);
        proximityManager.setEddystoneListener(createEddystoneListener());
        List<EddystoneFilter> filterList = new ArrayList<>();
        // The namespace filter is added only when a namespace id is configured; otherwise an empty
        // filter list is installed.
        if(A8DataDic.namespaceId!=null && !A8DataDic.namespaceId.isEmpty()) {
            EddystoneFilter spacesFilter = EddystoneFilters.newNamespaceFilter(A8DataDic.namespaceId);
            filterList.add(spacesFilter);
        }
        proximityManager.filters().eddystoneFilters(filterList);
        // Scanning can only begin after connect reports the service ready, so startScanning defers
        // the real start to that callback.
        startScanning();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and scanning again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        proximityManager.stopScanning();
        proximityManager.disconnect();
        proximityManager = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startScanning() {
        proximityManager.connect(new OnServiceReadyListener() {
            @Override
            public void onServiceReady() {
                proximityManager.startScanning();
            }
        });
    }

    private EddystoneListener createEddystoneListener() {
        return new SimpleEddystoneListener() {
            @Override
            public void onEddystoneDiscovered(IEddystoneDevice eddystone, IEddystoneNamespace namespace) {
                Long beaconTimeStamp = beaconMap.get(eddystone.getInstanceId());
                long timeElapsed;
                long currentTimeStamp = System.currentTimeMillis();
                // A beacon with no entry gets the current epoch time as its elapsed time, so its
                // first sighting passes the time check unless triggerTTL exceeds the clock value.
                // Example: last trigger at 1,000 ms and now 6,000 ms gives 5,000 ms, which fires
                // only if triggerTTL is below 5,000.
                if(beaconTimeStamp!=null) {
                    timeElapsed = currentTimeStamp - beaconTimeStamp;
                } else {
                    timeElapsed = currentTimeStamp;
                }

                ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(DailyTrigger.start(""));
                // Only the top task is requested; an empty list or a null top activity yields an
                // empty class name.
                List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.isEmpty() ? null : taskInfo.get(0).topActivity;
                String activityName = componentInfo != null ? componentInfo.getClassName() : "";

                // The timestamp is recorded only when a trigger fires, so a suppressed sighting
                // does not restart the TTL.
                if(timeElapsed > A8DataDic.triggerTTL && !activityName.contains(DailyTrigger.start("")) &&
                        !activityName.contains(DailyTrigger.start("")) && !activityName.contains(DailyTrigger.start("")) &&
                        !activityName.contains(DailyTrigger.start("")) && !activityName.contains(DailyTrigger.start(""))){
                    BeaconTrigger beaconTrigger = new BeaconTrigger();
                    beaconTrigger.onTriggerData(eddystone.getInstanceId());
                    beaconMap.put(eddystone.getInstanceId(), currentTimeStamp);
                }
            }
        };
    }
}
