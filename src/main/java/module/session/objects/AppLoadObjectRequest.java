/*
 * Holds the app-load reply that is filled from JSON: configuration strings, links, limits and
 * flags, a string map of assets, and nested objects for touch settings, an alert message and a
 * story feed, on top of the shared RestObjectRequest fields. The nested types only carry fields
 * and have no logic of their own.
 */
package module.session.objects;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.List;

public class AppLoadObjectRequest extends RestObjectRequest {


    @Expose public String message;
    @Expose public String locMessage;
    @Expose public String rules;

    @Expose public boolean isSyndicated;
    @Expose public String namespaceId;

    @Expose public int triggerTTL;
    @Expose public String videoUrl;
    @Expose public String apiUrl;

    @Expose public String contactUs;
    @Expose public String termsUrl;
    @Expose public String privacyUrl;
    @Expose public String prizesUrl;
    @Expose public String winnersListUrl;
    @Expose public String mobiiChatUrl;
    @Expose public String mobiiMallUrl;
    @Expose public String gameScheduleUrl;
    @Expose public String scheduleUrl;
    @Expose public String entertainmentUrl;
    @Expose public int emailVerificationTimeout;

    @Expose public boolean dailyScratchersEnabled;
    @Expose public int scratcherShareAddAmount;

    @Expose public String device;

    @Expose public String os;
    @Expose public String appVersion;
    @Expose public long autoModeDuration;
    @Expose public int touchLimitPerDay;
    /**
     * Both keys and values are strings, and the field stays null when the reply omits it.
     */
    @Expose public HashMap<String,String> assets;
    @Expose public TouchCatch touchCatch;
    @Expose public String location;
    @Expose public String userIP;

    @Expose public boolean appDisabled;
    @Expose public String facebookShareMsg;
    @Expose public String twitterShareMsg;
    @Expose public appAlertMessage appAlertMessage;
    @Expose public MobiiFeed mobiiFeed;


    /**
     * Static nested holder, so it can be created without an enclosing reply object.
     */
    public static class TouchCatch {
        public String touchType;
        public String touchValue;
        public List<String> touchValues;
        public long lastUpdated;
    }

    /**
     * MobiiFeed and appAlertMessage are inner rather than static classes, so each instance is tied
     * to an enclosing AppLoadObjectRequest.
     */
    public class MobiiFeed {
        public List<StoryObject> feedData;
        public long lastUpdated;
    }

    public class appAlertMessage {
        public String title;
        public String body;
        public String buttonText;
        public String upgradeLinkAndroid;
    }

    /**
     * Returns false when the JSON omits the flag, since that is the boolean default.
     */
    public boolean isDailyScratchersEnabled() {
        return dailyScratchersEnabled;
    }

}
