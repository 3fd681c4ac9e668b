package me.actv8.core.util;

import java.util.ArrayList;

/**
 * The SDK's settings: set by the host or the app load, read across the SDK.
 */
public class A8DataDic {

    /** CLog prints only while this is true. */
    public static boolean isDebugActive = false;

    /** The app-load URL: the system property actv8.appLoadApi, unless the host sets it. */
    public static String appLoadApi = System.getProperty("actv8.appLoadApi");

    /** From the app load */
    public static String serverBaseURL;
    public static String mediaServerBaseUrl;
    public static String mediaServerTutorialUrl;
    public static String mediaServerFromImgUrl;
    public static String mediaServerNetworkImgUrl;
    public static String facebookShareImg;
    public static String contactUsUrl;
    public static String rulesUrl;
    public static String prizesLink;
    public static String termsUrl;
    public static String privacyUrl;
    public static String scheduleUrl;
    public static String gameScheduleUrl;
    public static String videoUrl;
    public static int scratcherShareAddAmount;
    public static String facebookShareMsg;
    public static String twitterShareMsg;
    public static String appDisabledTitle;
    public static String appDisabledMessage;
    public static String appDisabledButtonText;
    public static String mobiDownloadUrl;
    public static String winnersListUrl;
    public static String mobiiChatUrl;
    public static String entertainmentUrl;
    public static String mobiiMallUrl;
    public static int emailVerificationTimeout;
    public static long mobiiFeedTimeStamp;
    public static String mobiiFeedUrl;

    /** Milliseconds before the same beacon triggers again */
    public static long triggerTTL;
    /** The Eddystone namespace the beacon scan keeps to */
    public static String namespaceId;

    /** The touch-catch values, when they were last updated, and the one in turn */
    public static ArrayList<String> values = new ArrayList<String>();
    public static long lastUpdated;
    public static int index;
}
