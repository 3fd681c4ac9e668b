/*
 * Android service that watches Gimbal places and beacons. On creation it reloads stored events,
 * sets the API key and registers a place listener and a beacon listener. Place visits are logged,
 * newest first, to a capped list saved through GimbalDAO. A beacon sighting with RSSI strictly
 * between -78 and -60, whose last trigger time for that beacon is older than A8DataDic.triggerTTL,
 * fires a BeaconTrigger. The beaconMap of identifier to last trigger time is shared by both
 * listeners.
 */
package me.actv8.core.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.gimbal.android.BeaconEventListener;
import com.gimbal.android.BeaconManager;
import com.gimbal.android.BeaconSighting;
import com.gimbal.android.Gimbal;
import com.gimbal.android.PlaceEventListener;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Visit;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class GimbalBeaconService extends Service {

    /**
     * Upper bound on stored events; addEvent drops the oldest entries to stay within it.
     */
    private static final int MAX_NUM_EVENTS = 100;
    private PlaceEventListener placeEventListener;
    private BeaconManager beaconManager;
    private BeaconEventListener beaconEventListener;
    private LinkedList<GimbalEvent> events;
    /**
     * Beacon identifier mapped to the sighting time of its last fired trigger; throttles repeat
     * triggers.
     */
    private HashMap<String,Long> beaconMap;

    @Override
    public void onCreate() {
        beaconMap = new HashMap<>();
        events = new LinkedList<>(GimbalDAO.getEvents(getApplicationContext()));
        // The key is decoded through DailyTrigger.start, whose output depends on this calling
        // method.
        Gimbal.setApiKey(getApplication(), DailyTrigger.start(""));

        beaconManager = new BeaconManager();

        placeEventListener = new PlaceEventListener() {
            @Override
            public void onVisitStart(Visit visit) {
                //  Build the Event description object and log the event.
                addEvent(new GimbalEvent(GimbalEvent.TYPE.PLACE_ENTER, visit.getPlace().getName(), new Date(visit.getArrivalTimeInMillis())));
            }

            @Override
            public void onVisitEnd(Visit visit) {
                //  Build the Event description object and log the event.
                addEvent(new GimbalEvent(GimbalEvent.TYPE.PLACE_EXIT, visit.getPlace().getName(),new Date(visit.getDepartureTimeInMillis())));
            }

            @Override
            public void onBeaconSighting(BeaconSighting beaconSighting, List<Visit> visits) {
                // Stops the BeaconManager that onCreate starts listening at its end.
                beaconManager.stopListening();
                Long beaconTimeStamp = beaconMap.get(beaconSighting.getBeacon().getIdentifier());
                long currentTimeMillis = System.currentTimeMillis();
                // An unseen beacon's elapsed time is the full epoch time, which exceeds any
                // realistic TTL, so its first sighting can pass.
                long timeElapsed = currentTimeMillis;
                if(beaconTimeStamp != null){
                    timeElapsed = currentTimeMillis - beaconTimeStamp;
                }

                ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(DailyTrigger.start(""));
                // Only the single most recent task is read; with none, activityName is empty and
                // passes every contains check.
                List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.isEmpty() ? null : taskInfo.get(0).topActivity;
                String activityName = componentInfo != null ? componentInfo.getClassName() : "";
                // For example, RSSI -70 passes, while -60 and -80 fail; the trigger is also
                // suppressed when the top activity's class name contains any of the decoded
                // strings.
                if (beaconSighting.getRSSI() < -60 &&
                        beaconSighting.getRSSI() > -78 &&
                        timeElapsed > A8DataDic.triggerTTL &&
                        !activityName.contains(DailyTrigger.start(""))
                        && !activityName.contains(DailyTrigger.start(""))
                        && !activityName.contains(DailyTrigger.start(""))
                        && !activityName.contains(DailyTrigger.start(""))
                        && !activityName.contains(DailyTrigger.start("")))
                {
                    BeaconTrigger beaconTrigger = new BeaconTrigger();
                    // Trigger and function values come from the first visit's place attributes;
                    // with no visits, both stay null.
                    if(!visits.isEmpty()){
                        String trigger = visits.get(0).getPlace().getAttributes().getValue(DailyTrigger.start(""));
                        String func = visits.get(0).getPlace().getAttributes().getValue(DailyTrigger.start(""));
                        beaconTrigger.setTrigger(trigger);
                        beaconTrigger.setFunc(func);
                    }
                    else{
                        beaconTrigger.setTrigger(null);
                        beaconTrigger.setFunc(null);
                    }
                    beaconTrigger.onTriggerData(beaconSighting.getBeacon().getIdentifier());

                    // Recorded only when a trigger fires, so sightings that are too weak, too
                    // strong or too soon do not reset the timer.
                    beaconMap.put(beaconSighting.getBeacon().getIdentifier(),beaconSighting.getTimeInMillis());
                }
            }

        };
        PlaceManager.getInstance().addListener(placeEventListener);
        PlaceManager.getInstance().startMonitoring();

        beaconEventListener = new BeaconEventListener() {
            @Override
            public void onBeaconSighting(BeaconSighting beaconSighting) {
                super.onBeaconSighting(beaconSighting);
                Long beaconTimeStamp = beaconMap.get(beaconSighting.getBeacon().getIdentifier());
                long currentTimeMillis = System.currentTimeMillis();
                long timeElapsed = currentTimeMillis;
                if(beaconTimeStamp != null){
                     timeElapsed = currentTimeMillis - beaconTimeStamp;
                }

                // Same RSSI window and throttle as the place listener, but without the activity
                // check or place attributes.
                if (beaconSighting.getRSSI() < -60 &&
                        beaconSighting.getRSSI() > -78 &&
                        timeElapsed > A8DataDic.triggerTTL) {
                    BeaconTrigger beaconTrigger = new BeaconTrigger();
                    beaconTrigger.setTrigger(null);
                    beaconTrigger.setFunc(null);
                    beaconTrigger.onTriggerData(beaconSighting.getBeacon().getIdentifier());
                    beaconMap.put(beaconSighting.getBeacon().getIdentifier(),beaconSighting.getTimeInMillis());
                }
            }

        };
        beaconManager.addListener(beaconEventListener);
        beaconManager.startListening();
    }

    private void addEvent(GimbalEvent event) {
        // Trims from the tail until size is below 100, so after the insert the list holds at most
        // 100 events.
        while (events.size() >= MAX_NUM_EVENTS) {
            events.removeLast();
        }

        events.add(0, event);

        // The whole list is saved after each event and reloaded in onCreate.
        GimbalDAO.setEvents(getApplicationContext(), events);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Asks Android to recreate the service after it is killed, which reruns onCreate and
        // reloads saved events.
        return START_STICKY;
    }



    @Override
    public void onDestroy() {
        // Undoes onCreate's registrations; the beacon listener stays added but its manager stops
        // listening.
        PlaceManager.getInstance().removeListener(placeEventListener);
        PlaceManager.getInstance().stopMonitoring();
        beaconManager.stopListening();
        super.onDestroy();
    }

    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only when started.
        return null;
    }
}
