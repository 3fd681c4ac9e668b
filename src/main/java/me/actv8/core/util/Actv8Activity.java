/*
 * Base activity that ties each screen's lifecycle to the CoreLibrary singleton and turns library
 * callbacks into abstract hooks that subclasses implement. onCreate initializes the library with
 * the package name and version, then registers login, wallet, offer and server-request listeners;
 * later callbacks reach the subclass through process* and proceed* methods, some of them posted to
 * the UI thread. Only an activity whose isMainActivity returns true drives library state (resume,
 * pause, shutdown, listener setup). The requestStart, requestFinish and firstStart flags decide in
 * onResume and onPause whether the library is told the app is in the foreground or background. It
 * also caches wallet offer lists per source, shows dialogs looked up by tag and owns a
 * GoogleApiClient for location.
 */
package me.actv8.core.util;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import me.actv8.core.CoreInterface;
import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.DigitalOfferLight;
import me.actv8.core.classes.DigitalWallet;
import me.actv8.core.classes.impl.DigitalOfferXT;
import me.actv8.core.impl.CoreLibrary;
import me.actv8.core.util.impl.WalletAdapter;

import module.MediaPool.MediaPoolInterface;
import module.session.SessionInterface;
import module.session.objects.RequestFromServerObjectRequest;

import org.apache.http.NameValuePair;

/**
 * Subclasses supply the wallet names, dialog classes and the abstract hooks; this class implements
 * every library and Google API callback interface itself, so it registers itself as the listener.
 */
public abstract class Actv8Activity extends AppCompatActivity implements CoreInterface.OnInitListener,
        CoreInterface.OfferListener, SessionInterface.LoginStatusCallback, DigitalWallet.WalletListener, CoreInterface.ActivityInfo,
        SessionInterface.RequestFromServerCallBack, SessionInterface.GetWalletCallback, SessionInterface.UserUpdateProfileStatusCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = Actv8Activity.class.getSimpleName();
    public static final String CHILD_EXIT_APP = DailyTrigger.start("");
    public static final int REQUEST_CHILD_ACTIVITY = 1;
    /**
     * Evaluates to 2, one past REQUEST_CHILD_ACTIVITY.
     */
    public static final int REQUEST_TOTAL = REQUEST_CHILD_ACTIVITY + 1;

    private final Semaphore progressDialogLock = new Semaphore(MAX_AVAILABLE,true);
    private static final int MAX_AVAILABLE = 10;

    /**
     * True from onCreate or onRestart until onStop; while false, displayDialog returns null
     * without showing anything.
     */
    private boolean uiAccessible=false;
    /**
     * Set only by finish(); onPause reads it so that a finishing non-main activity does not send
     * the library to the background.
     */
    private boolean requestFinish = false;
    /**
     * Cleared by the first onResume, so that resume leaves setting the foreground state to
     * onInitDone; only later resumes set it themselves.
     */
    private boolean firstStart = true;
    /** true if an activity is started **/
    private boolean requestStart = false;
    private ProgressDialog networkRequestDialog;
    /**
     * The most recently shown dialog, dismissed before displayDialog shows the next one.
     */
    private DialogFragment currentDialog;
    /**
     * Maps a tag to a DialogFragment subclass; filled once from getDialogs() in onCreate and read
     * by displayDialog.
     */
    private HashMap<String, Class<?>> dialogMap;
    /**
     * Holds the last value fetched by returnLocation, which may be null.
     */
    private Location location;

    /**
     * Created empty in onCreate and not filled here; protected so subclasses can add geofences.
     */
    protected ArrayList<Geofence> mGeofenceList;
    protected GoogleApiClient mGoogleApiClient;


    /**
     * dialogs displayed by this activity, dismissed in onPause
     */
    HashSet<DialogFragment> dialogList = new HashSet<>();

    /**
     *
     * converts response object to bundle
     *
     */
    public static Bundle toBundle(SessionInterface.NetworkRequestStatus status){
        // Stays empty and is still returned when status is not a RequestFromServerStatus, so
        // callers receive a non-null bundle in that case.
        Bundle aBundle = new Bundle();

        // A null status fails here on getClass(), so callers must pass a non-null status.
        if(SessionInterface.RequestFromServerStatus.class.isAssignableFrom(status.getClass())) {
            RequestFromServerObjectRequest object = ((SessionInterface.RequestFromServerStatus) status).getRequestFromServerObject();
            if(object != null) {
                // Any exception while copying, such as null requirements, makes the method log and
                // return null; onRequestFromServerStatus then skips the hook.
                try {
                    if (object.requirements.reqFieldMessage!=null) {
                        aBundle.putString(DailyTrigger.start(""), object.requirements.reqFieldMessage);
                    }

                    if (object.requirements.reqFieldType!=null) {
                        aBundle.putString(DailyTrigger.start(""), object.requirements.reqFieldType);
                    }
                    // The error code and message are always copied, while the requirement strings
                    // are copied only when non-null, so the receiver must treat those keys as
                    // optional.
                    aBundle.putInt(DailyTrigger.start(""), object.error);
                    aBundle.putString(DailyTrigger.start(""), object.errorMessage);

                    if (object.requirements.reqFieldName != null) {
                        aBundle.putString(DailyTrigger.start(""), object.requirements.reqFieldName);
                    }
                    if (object.requirements.onUserAppoveMessage != null) {
                        aBundle.putString(DailyTrigger.start(""), object.requirements.onUserAppoveMessage);
                    }
                    if (object.requirements.onUserRejectMessage != null) {
                        aBundle.putString(DailyTrigger.start(""), object.requirements.onUserRejectMessage);
                    }
                }catch (Exception e){
                    CLog.e(DailyTrigger.start(""),Log.getStackTraceString(e));
                    return null;
                }
            }else{
                //all error messages
                aBundle.putInt(DailyTrigger.start(""), status.getErrorCode().errorCode);
                aBundle.putString(DailyTrigger.start(""), status.getErrorCode().errorMsg);

            }
        }
        return aBundle;
    }

    //wallets
    private HashMap<String, List<DigitalOfferLight>> wallets;

    /**
     * return true if the current main activity is a main activity
     * @return true if we use this activity to update core library state
     */
    @Override
    public abstract boolean isMainActivity();

    /**
     * if true the current activity will update the opconfigured modules
     * in coreLibrary.
     * e.g : internet connectivity listener
     * @return true if Activity must update the library , false otherwise
     */
    private boolean canUpdateCoreLibraryState(){return isMainActivity();}

    /**
     * if monitor login status changed
     * @return
     */
    protected abstract boolean isMonitoringLoginStatus();


    /**
     * initialize wallet
     */
    private void initWallet(){
        //clear wallets
        if(wallets!=null){
            // Clearing the existing map keeps the same instance, so code already holding its key
            // set still sees the rebuilt contents.
            wallets.clear();
        }else{
            wallets = new HashMap<>();
        }

        // If the subclass lists no wallets, the map stays empty but non-null, so later lookups
        // return null rather than failing.
        if(getWallets()==null) return;
        for(String wallet : getWallets()){
            // Each source maps to the list CoreLibrary returns at this moment; the list is
            // refreshed only when initWallet runs again, on init done or on a lookup miss in
            // getListAdapter.
            wallets.put(wallet, CoreLibrary.getInstance().getWalletLightInfoList(wallet));
        }
    }


    /**
     * Builds the client with only LocationServices and this activity as its callbacks; onResume
     * connects it and onStop disconnects it, so it must exist before the first onResume.
     */
    protected synchronized void buildGoogleApiClient() {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiAccessible = true;
        // Runs first, so dialogMap is ready before any later step or subclass code calls
        // displayDialog.
        setDialogs();
        mGeofenceList = new ArrayList<Geofence>();
        buildGoogleApiClient();

        //initialize core library
        try {
            CLog.e(TAG,DailyTrigger.start(""));
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The library reports back through onInitDone on this activity; a
            // NameNotFoundException is only logged, leaving the library uninitialized.
            CoreLibrary.getInstance().init(pInfo.packageName, pInfo.versionName, DailyTrigger.start(""), pInfo.packageName, this);
        }catch(PackageManager.NameNotFoundException e){
            CLog.e(DailyTrigger.start(""), Log.getStackTraceString(e));
        }



        // The listeners added here are removed in onPause (wallet) and onStop (login), and
        // onResume adds them again.
        if(isMonitoringLoginStatus()) {
            CoreLibrary.getInstance().addLoginStatusListener(this);
            CoreLibrary.getInstance().addWalletUpdateStatusListener(this);
        }

        //register filter for wallets and offers
        registerCoreLibraryListeners();
    }

    public abstract void proceedOnInitDone(CoreInterface.InitState init_type);

    /**
     * Rebuilds the wallet cache on the calling thread before posting to the UI thread, so
     * proceedOnInitDone already sees fresh wallet lists.
     */
    @Override
    public void onInitDone(final CoreInterface.InitState init_type, SessionInterface.ErrorCode... errors) {

        CLog.i(TAG, DailyTrigger.start("") + init_type.name());

        //initialize wallet
        initWallet();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                proceedOnInitDone(init_type);

                //register to core library as foreground
                if (init_type == CoreInterface.InitState.INITIALIZED) {

                    //set is foreground to true
                    CLog.w(TAG, DailyTrigger.start(""));

                    //set as foreground
                    CoreLibrary.getInstance().setIsForeground(true);

                    // Failures in battery reading, such as a null sticky intent, are logged so
                    // they cannot break the init callback.
                    try {
                        updateBatteryStatus();
                    }catch(Exception e){
                        CLog.e(DailyTrigger.start(""), Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    private void updateBatteryStatus() throws Exception{


        //update battery status
        final float lowThreshold = 0.15f;

        // Passing a null receiver registers nothing and returns the current sticky broadcast for
        // the filter, which may be null.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(DailyTrigger.start("")));

        //level of battery
        int level = batteryIntent.getIntExtra(DailyTrigger.start(""), -1);
        // Both extras default to -1, and the percentage below is computed only when level is
        // non-negative and scale positive, which avoids dividing by zero.
        int scale = batteryIntent.getIntExtra(DailyTrigger.start(""), -1);

        // Are we charging / charged?
        int status = batteryIntent.getIntExtra(DailyTrigger.start(""), -1);
        boolean bCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        // The charge state is reported even when the level or scale is missing.
        CoreLibrary.getInstance().setBatteryChargeState(bCharging);

        // compare level to the low threshold
        if(level >= 0 && scale > 0) {
            // Example: level 12 and scale 100 give 0.12, which is at or below 0.15, so the library
            // is told the battery is low; level 50 gives 0.5, so it is told false.
            float batteryPct = level / (float) scale;
            if (batteryPct <= lowThreshold) {
                CoreLibrary.getInstance().setBatteryLevel(true);
            } else if (batteryPct > lowThreshold) {
                CoreLibrary.getInstance().setBatteryLevel(false);
            }
        }
    }


    private void registerCoreLibraryListeners() {
        // Only the main activity becomes the library's server-request, offer and per-wallet change
        // listener, so secondary screens never receive those callbacks.
        if(canUpdateCoreLibraryState()) {
            //initialize request from server
            CoreLibrary.getInstance().setRequestFromServerListener(this);

            //catch management
            if (isCatchEnabled()) {
                //initialize Offer
                CoreLibrary.getInstance().setOfferListener(this);
            }

            //initialize wallet
            if (wallets == null) {
                // In onCreate the map is still null, so the first registration loads it from
                // getWallets().
                initWallet();
            }

            //for each wallet mange it's updates
            for (Map.Entry<String, List<DigitalOfferLight>> entry : wallets.entrySet()) {
                CoreLibrary.getInstance().addOnWalletChangeListener(entry.getKey(), this);
            }
        }
    }

    /**
     * Fails if called before the wallet map exists, which for a non-main activity is until
     * onInitDone or getListAdapter builds it.
     */
    public Set<String> getWalletSources(){
        return wallets.keySet();
    }

    /**
     * child class will proceed on wallet update
     * @param source
     */
    public abstract void processWalletUpdate(String source);

    /**
     * Only sources present in the cached map are forwarded, and the subclass hook runs on the UI
     * thread, so it may touch views.
     */
    @Override
    public void onWalletChanged(final String source, int sizeAdded, List<DigitalOffer> walletModification) {
        //update wallet
        if(wallets.get(source) != null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processWalletUpdate(source);
                }
            });

        }
    }

    public abstract boolean processError(int errorCode, String errorMessage);

    public abstract void processLoginStatus(SessionInterface.LoginStatus loginStatus);

    @Override
    public void onLogin(SessionInterface.LoginStatus loginstatus) throws InterruptedException {
        // Login results arriving while the activity is finishing are dropped.
        if(isFinishing()){
            return;
        }

        //process error
        if(loginstatus.getErrorCode().errorCode != 0){
            // An error is reported first, yet processLoginStatus still runs with the same status,
            // so subclasses see both calls.
            processError(loginstatus.getErrorCode().errorCode,loginstatus.getErrorCode().errorMsg);
        }
        processLoginStatus(loginstatus);
    }

    @Override
    public void onWalletUpdate(SessionInterface.WalletUpdateStatus status) {

        //process error
        if(status.getErrorCode().errorCode != 0){
            processError(status.getErrorCode().errorCode,status.getErrorCode().errorMsg);
        }else{
            processWalletUpdate(status.getWalletType());
        }
    }

    /**
     * if true process catch requests
     * @return true if catch is used by the current activity
     */
    protected abstract boolean isCatchEnabled();

    /**
     * a development should override this method and implement
     * is logic here
     *
     * @param newOffer
     */
    public void processNewOffer(DigitalOfferXT newOffer){}


    /**
     * true if you can process promotion error
     * @return
     */
    public boolean canProcessPromotionError(){return false;}

    @Override
    public void onNewOffer(List<DigitalOffer> newOffer, SessionInterface.CatchItemStatus status) {

        // With catch disabled every offer and error is ignored; with a non-null list the status is
        // not examined at all.
        if(isCatchEnabled()) {
            if(newOffer!=null) {
                for (DigitalOffer mOffer : newOffer) {
                    // Each DigitalOffer is adapted to DigitalOfferXT before the subclass sees it,
                    // one hook call per offer.
                    this.processNewOffer(DigitalOfferXT.adapt(mOffer));
                }
            }else if(status!=null){

                //validate error code and proceed promotion error here
                if(status.getErrorCode().errorCode !=0 && canProcessPromotionError()){
                    this.processError(status.getErrorCode().errorCode, status.getErrorCode().errorMsg);
                }
            }
        }
    }

    public abstract void processRequestFromServer(Bundle msg);

    @Override
    public void onRequestFromServerStatus(SessionInterface.RequestFromServerStatus requestFromServerStatus){
        Bundle newBundle = toBundle(requestFromServerStatus);
        // A null bundle means copying failed in toBundle, so the subclass is not called.
        if(newBundle!=null){
            processRequestFromServer(newBundle);
        }
    }


    /**
     * inherit this class to proceed on user profile update
     * @param status : status of the user profile update operation
     */
    public abstract void proceedUpdateProfile(SessionInterface.UserUpdateProfileStatus status);

    @Override
    public void onUserUpdateProfile(SessionInterface.UserUpdateProfileStatus status) {
        // A null status skips the error branch and is passed to proceedUpdateProfile, which must
        // accept null.
        if (status != null && status.getErrorCode().errorCode != 0) {
            processError(status.getErrorCode().errorCode, status.getErrorCode().errorMsg);
        } else {
            proceedUpdateProfile(status);
        }

    }

    @Override
    public void onRestart(){

        super.onRestart();

        //set uiaccessible to true
        uiAccessible = true;
        if (canUpdateCoreLibraryState()) {
            CoreLibrary.getInstance().onResume(this);
        }
    }

    @Override
    public void onNewIntent(Intent intent){

        super.onNewIntent(intent);

        //core library management
        if(canUpdateCoreLibraryState()) {

            CLog.i(TAG, DailyTrigger.start(""));

            //resume
            CoreLibrary.getInstance().onResume(this);

            //set new intent listener
            CoreLibrary.getInstance().setOfferListener(this);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int childRequestCode) {

        // requestStart is set only when the target class name contains the marker string; onPause
        // then keeps the library in the foreground while that activity opens.
        if(intent!=null && intent.getComponent() !=null && intent.getComponent().getClassName() !=null && intent.getComponent().getClassName().contains(DailyTrigger.start(""))){
            requestStart = true;
        }else{
            //skip internal Activity management
            CLog.w(this.getClass().getSimpleName(),DailyTrigger.start("") + intent.getComponent());
            requestStart = false;
        }

        super.startActivityForResult(intent, childRequestCode);
    }


    @Override
    public void startActivity(Intent intent) {

        if(intent!=null && intent.getComponent() !=null && intent.getComponent().getClassName() !=null && intent.getComponent().getClassName().contains(DailyTrigger.start(""))){
            requestStart = true;
        }else{
            //skip internal Activity management
            CLog.w(this.getClass().getSimpleName(),DailyTrigger.start("") + intent.getComponent());
            requestStart = false;
        }

        super.startActivity(intent);
    }

    /**
     * Records finishing so the onPause that follows can tell leaving the screen from covering it.
     */
    @Override
    public void finish(){

        super.finish();
        requestFinish = true;
    }

    @Override
    public void onResume() {

        super.onResume();

        //connect the google api client
        mGoogleApiClient.connect();

        CoreLibrary.getInstance().onResume(this);


        if (canUpdateCoreLibraryState()) {
            CoreLibrary.getInstance().setOfferListener(this);
        }

        //set is foreground only when returning to this activity and if library is initialized
        if (!firstStart && !requestStart && CoreLibrary.getInstance().isInitialized()) {

            //set is foreground to true
            CLog.d(TAG, DailyTrigger.start(""));

            //set as foreground
            CoreLibrary.getInstance().setIsForeground(true);

            try {
                updateBatteryStatus();
            }catch(Exception e){
                CLog.e(DailyTrigger.start(""), Log.getStackTraceString(e));
            }

        }else{
            firstStart = false;
        }

        //enable request state to false
        requestStart = false;

        if(isMonitoringLoginStatus()) {
            CoreLibrary.getInstance().addLoginStatusListener(this);
            CoreLibrary.getInstance().addWalletUpdateStatusListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        CoreLibrary.getInstance().onPause(this);

        //if root activity and state is active in core library
        if ((!requestFinish || requestFinish && canUpdateCoreLibraryState()) && !requestStart) {

            CLog.d(TAG, DailyTrigger.start(""));

            //set as background
            CoreLibrary.getInstance().setIsForeground(false);
        }

        //remove wallet update listener
        if(isMonitoringLoginStatus()) {
            CoreLibrary.getInstance().removeWalletUpdateStatusListener(this);
        }

        // Dismisses every dialog shown since the last pause, so none outlives the activity's
        // visible period; the set is then cleared.
        for(DialogFragment dialog : dialogList){
            if(dialog.isAdded()){
                dialog.dismiss();
            }
        }

        dialogList.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        //set ui accessible to false
        uiAccessible = false;

        if (canUpdateCoreLibraryState()) {
            //pause only if auto mode is off
            if(!CoreLibrary.getInstance().isAutoModeOn()) {
                CoreLibrary.getInstance().onPause(this);
            }
        }

        if(isMonitoringLoginStatus()) {
            CoreLibrary.getInstance().removeLoginStatusListener(this);
        }

        if (mGoogleApiClient.isConnected()){
            mGoogleApiClient.disconnect();
        }



    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(canUpdateCoreLibraryState()) {
            // Shutdown happens only for the main activity and only when auto mode is off, matching
            // the pause rule in onStop.
            if (!CoreLibrary.getInstance().isAutoModeOn()) {
                CLog.w(TAG, DailyTrigger.start(""));
                CoreLibrary.getInstance().shutdown(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //if root activity
        if(canUpdateCoreLibraryState()) {
            //reset core library to previous known state
            CoreLibrary.getInstance().onResume(this);

            //set listener for digital offer
            CoreLibrary.getInstance().setOfferListener(this);
        }

        //test for child action code
        if (requestCode == REQUEST_CHILD_ACTIVITY) {

            CLog.i(this.getClass().getSimpleName(), DailyTrigger.start("") + data);

            if(data!=null){
                // A true extra clears requestStart so the coming onResume can mark foreground
                // again.
                if(data.getBooleanExtra(DailyTrigger.start(""), false)){
                    requestStart = false;

                }
            }
        }
    }

    public WalletAdapter getListAdapter(Context ctx, String source, String walletSection, String bindingPrefixConstraint,int layout_id, int layout_lastItemId, int layoutSeparatorActive, int layoutSeparatorExpired,WalletAdapter.WalletResourceAdapter resAdapter, List<NameValuePair> map,MediaPoolInterface.ImageResource thumbnailSize,MediaPoolInterface.ImageResource brandIconSize, WalletAdapter.OrderType sortOrder,String date_prefix,String sortOverride, String widgetId){

        // Both checks rebuild the cache: first when it was never built, then when the source is
        // missing; a source not listed by getWallets() still yields a null list for the adapter.
        if(wallets == null){
            initWallet();
        }

        if(wallets.get(source) == null){
            initWallet();
        }

        return new WalletAdapter(ctx,bindingPrefixConstraint,layout_id,layout_lastItemId,layoutSeparatorActive,layoutSeparatorExpired,resAdapter,CoreLibrary.getInstance().getMediaPoolManager(),wallets.get(source),walletSection,source,thumbnailSize,brandIconSize,sortOrder,date_prefix,sortOverride,widgetId);
    }

    /**
     * implement this method in list to reuse
     * function
     * @return
     */
    protected abstract HashMap<String, Class<?>> getDialogs();

    /**
     * Called from onCreate; calling it again replaces the tag map with a fresh getDialogs()
     * result.
     */
    public  void setDialogs(){dialogMap = getDialogs();}

    /**
     * returns all wallets to be initialized
     * @return wallets to be initialized
     */
    public abstract List<String> getWallets();

    /**
     *
     *  displays a dialogfragment from the given argument
     *  only after onResume() and before onPause() methods.
     *  should be used during that interval
     *
     * @param tag
     * @param args
     * @throws Exception
     */
    public synchronized DialogFragment displayDialog(String tag, Bundle... args) throws Exception {

        // Returns null while the activity is stopped or not yet created, so callers must handle a
        // null result.
        if(!uiAccessible){
            return null;
        }

        //dismiss the current dialog
        if(currentDialog!=null){
            try {
                // A failed dismiss is logged and ignored so the new dialog can still be shown.
                currentDialog.dismiss();
            }catch(Exception e){
                CLog.e(DailyTrigger.start(""),Log.getStackTraceString(e));
            }
            currentDialog = null;
        }

        //retrieve the dialog fragment for class
        Class<?> clazz = dialogMap.get(tag);
        if(clazz == null){
            throw new Exception(DailyTrigger.start("") + tag + DailyTrigger.start(""));
        }

        if(DialogFragment.class.isAssignableFrom(clazz)){
            // newInstance needs a public no-argument constructor; arguments go through
            // setArguments instead.
            currentDialog = (DialogFragment) clazz.newInstance();
        }else{
            throw new ClassCastException(DailyTrigger.start("") + clazz.getName()  + DailyTrigger.start("")  + DialogFragment.class.getName() + DailyTrigger.start(""));
        }

        // Only the first Bundle is used; extra bundles are ignored.
        if(args.length > 0)
        currentDialog.setArguments(args[0]);
        if(currentDialog != null) {
            currentDialog.show(getFragmentManager(), tag);
            // Tracked in dialogList so onPause can dismiss it.
            dialogList.add(currentDialog);
        }else{
            throw new Exception(DailyTrigger.start("") + tag + DailyTrigger.start(""));
        }
        return currentDialog;
    }

    public Location returnLocation(){
        // Works only while the client is connected, between onResume and onStop; it returns null
        // when no location is known.
        location = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);
        return location;
    }
}
