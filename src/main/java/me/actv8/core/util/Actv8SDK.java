package me.actv8.core.util;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import me.actv8.core.classes.DigitalOfferLight;
import me.actv8.core.classes.impl.DigitalOfferXT;
import me.actv8.core.impl.CoreLibrary;

import module.session.SessionInterface;
import module.session.objects.RequestFromServerObjectRequest;

/**
 * Lifecycle helper that connects an activity to the core library and the Google location API.
 */
public class Actv8SDK implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{
    public static final String CHILD_EXIT_APP = DailyTrigger.start("");
    public static final int REQUEST_CHILD_ACTIVITY = 1;
    static final String TAG = Actv8Activity.class.getSimpleName();

    GoogleApiClient mGoogleApiClient = null;
    HashSet<DialogFragment> dialogList = new HashSet<>();
    Location location = null;
    HashMap<String, List<DigitalOfferLight>> wallets = null;

    boolean requestFinish = false;
    boolean firstStart = true;
    boolean requestStart = false;
    DialogFragment currentDialog = null;
    HashMap<String, Class<?>> dialogMap = null;

    static Context mContext = null;

    /**
     * Called when a new offer arrives. Override to specify what to do with it.
     * @param newOffer the newly assigned offer.
     */
    public void processNewOffer(DigitalOfferXT newOffer) {
    }

    /**
     * @return true if can process promotion error.
     */
    public boolean canProcessPromotionError() {
        return false;
    }

    /**
     * Compute a bundle found on networkRequestStatus Bundle.
     * @param networkRequestStatus to process
     * @return the bundle found or null when cannot process.
     */
    public static Bundle toBundle(SessionInterface.NetworkRequestStatus networkRequestStatus) {
        Bundle aBundle = new Bundle();

        if (SessionInterface.RequestFromServerStatus.class.isAssignableFrom(networkRequestStatus.getClass())) {
            RequestFromServerObjectRequest object = ((SessionInterface.RequestFromServerStatus)
                    networkRequestStatus).getRequestFromServerObject();

            if (object != null) {
                try {
                    if (object.requirements.reqFieldMessage != null)
                        aBundle.putString(DailyTrigger.start(""), object.requirements.reqFieldMessage);

                    if (object.requirements.reqFieldType != null)
                        aBundle.putString(DailyTrigger.start(""), object.requirements.reqFieldType);
                    aBundle.putInt(DailyTrigger.start(""), object.error);
                    aBundle.putString(DailyTrigger.start(""), object.errorMessage);

                    if (object.requirements.reqFieldName != null)
                        aBundle.putString(DailyTrigger.start(""), object.requirements.reqFieldName);

                    if (object.requirements.onUserAppoveMessage != null)
                        aBundle.putString(DailyTrigger.start(""), object.requirements.onUserAppoveMessage);

                    if (object.requirements.onUserRejectMessage != null)
                        aBundle.putString(DailyTrigger.start(""), object.requirements.onUserRejectMessage);
                } catch (Exception e1) {
                    CLog.e(DailyTrigger.start(""), Log.getStackTraceString(e1));
                    return null;
                }
            } else { // no request object: copy the status error code and message
                aBundle.putInt(DailyTrigger.start(""), networkRequestStatus.getErrorCode().errorCode);
                aBundle.putString(DailyTrigger.start(""), networkRequestStatus.getErrorCode().errorMsg);
            }
        }

        return aBundle;
    }

    /**
     * Create the Actv8SDK
     * @param savedInstanceState instance to load in place
     * @param context the context of the application
     */
    protected void Actv8OnCreate(Bundle savedInstanceState, Context context) {
        if (mContext == null)
            mContext = context;
        buildGoogleApiClient();

        try {
            CLog.e(TAG, DailyTrigger.start(""));
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            CoreLibrary.getInstance().init(pInfo.packageName,
                    pInfo.versionName, DailyTrigger.start(""), pInfo.packageName, mContext);
        } catch (PackageManager.NameNotFoundException e) {
            CLog.e(DailyTrigger.start(""),Log.getStackTraceString(e));
        }
    }

    /**
     * Build the Google API client used to get the current location.
     */
    protected synchronized void buildGoogleApiClient() {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
    }

    public void onRestart() {
        CoreLibrary.getInstance().onResume(mContext);
    }

    /**
     * @param intent
     */
    public void Actv8OnNewIntent(Intent intent) {
        CoreLibrary.getInstance().onResume(mContext);
    }

    /**
     * @param intent
     * @param code
     */
    public void Actv8StartActivityForResult(Intent intent, int code) {
        if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName() != null
                && intent.getComponent().getClassName().contains(DailyTrigger.start(""))){
            requestStart = true;
        } else {
            CLog.w(this.getClass().getSimpleName(), DailyTrigger.start("")
                    + (intent != null ? intent.getComponent() : null));
            requestStart = false;
        }
    }

    /**
     * @param intent
     */
    public void Actv8StartActivity(Intent intent) {
        if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName() != null
                && intent.getComponent().getClassName().contains(DailyTrigger.start(""))){
            requestStart = true;
        } else {
            CLog.w(this.getClass().getSimpleName(), DailyTrigger.start("")
                    + (intent != null ? intent.getComponent() : null));
            requestStart = false;
        }
    }

    /**
     * Marks that a finish was requested.
     */
    public void Actv8Finish()
    {
        requestFinish = true;
    }

    public void Actv8onResume() {
        mGoogleApiClient.connect();
        CoreLibrary.getInstance().onResume(mContext);
        if (!firstStart && !requestStart && CoreLibrary.getInstance().isInitialized()) {
            CLog.d(TAG, DailyTrigger.start(""));
            CoreLibrary.getInstance().setIsForeground(true);

        } else {
            firstStart = false;
        }

        requestStart = false;
    }

    public void Actv8OnPause() {
        CoreLibrary.getInstance().onPause(mContext);
        if (!requestStart){
            CLog.d(TAG, DailyTrigger.start(""));
            CoreLibrary.getInstance().setIsForeground(false);
        }
    }

    public void Actv8OnStop() {
        if (!CoreLibrary.getInstance().isAutoModeOn()) {
            CoreLibrary.getInstance().onPause(mContext);
        }

        if (mGoogleApiClient.isConnected()){
            mGoogleApiClient.disconnect();
        }
    }

    public void Actv8OnDestroy()
    {
        if (!CoreLibrary.getInstance().isAutoModeOn()) {
            CLog.w(TAG, DailyTrigger.start(""));
            CoreLibrary.getInstance().shutdown(mContext);
        }
    }

    /**
     * @param requestCode
     * @param resultCode
     * @param requestData
     */
    protected void Actv8OnActivityResult(int requestCode, int resultCode, Intent requestData) {
        CoreLibrary.getInstance().onResume(mContext);
        if (requestCode ==  REQUEST_CHILD_ACTIVITY) {
            CLog.i(this.getClass().getSimpleName(), DailyTrigger.start("")
                    + requestData);
            if (requestData != null && requestData.getBooleanExtra(DailyTrigger.start(""), false)){
                requestStart = false;
            }
        }
    }

    /**
     * @return true by default.
     */
    public boolean isMainActivity()
    {
        return true;
    }

    /**
     * Leaves the Google API client unconnected: the next resume connects it again.
     * @param connectionResult The result of the connection.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Stores the last known location once connected to the Google API service.
     * @param bundle extra information.
     */
    @Override
    public void onConnected(Bundle bundle) {
        location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    /**
     * Retries the connection to the Google API service.
     * @param i the suspension cause.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }
}
