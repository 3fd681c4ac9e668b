package me.actv8.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the logged Gimbal events, as JSON in the context's Shared Preferences.
 */
public class GimbalDAO {

    private static final String PREFS_NAME = "me.actv8.core.gimbal";
    private static final String EVENTS_KEY = "events";

    private GimbalDAO() {
    }

    /**
     * The stored events, newest first; an empty list when none are stored.
     */
    public static List<GimbalEvent> getEvents(Context context) {
        String json = prefs(context).getString(EVENTS_KEY, null);
        if (json == null) return new ArrayList<>();
        try {
            List<GimbalEvent> events = new Gson().fromJson(json, new TypeToken<List<GimbalEvent>>() {}.getType());
            return events == null ? new ArrayList<>() : events;
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Stores the events in place of those stored before.
     */
    public static void setEvents(Context context, List<GimbalEvent> events) {
        String json = new Gson().toJson(events == null ? new ArrayList<GimbalEvent>() : new ArrayList<>(events));
        prefs(context).edit().putString(EVENTS_KEY, json).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
