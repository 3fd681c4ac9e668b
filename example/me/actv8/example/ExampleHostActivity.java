/*
 * A sample host activity that reports its settings to the SDK: it is the main activity, it
 * monitors login status, catching is on, it has one wallet and it has no dialogs. Each SDK
 * callback prints what it receives to standard output. proceedOnInitDone and processNewOffer also
 * store their argument in a volatile field, and ExampleStart polls those fields to know when each
 * step is done. The connection callbacks do nothing.
 */
package me.actv8.example;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.actv8.core.CoreInterface;
import me.actv8.core.classes.DigitalOfferLight;
import me.actv8.core.classes.impl.DigitalOfferXT;
import me.actv8.core.impl.CoreLibrary;
import me.actv8.core.util.Actv8Activity;

import module.session.SessionInterface;
import module.session.objects.GetWalletObjectRequest;

/**
 * An example host app's activity: it runs the SDK and prints what the SDK hands it.
 */
public class ExampleHostActivity extends Actv8Activity {

    /** the wallet that the SDK's wallet fetch fills */
    static final String WALLET = GetWalletObjectRequest.setWallet("");

    /**
     * Null until proceedOnInitDone runs. Volatile so that ExampleStart's polling loop sees the
     * value written by whichever thread runs the callback.
     */
    volatile CoreInterface.InitState initState;
    /**
     * Null until the first processNewOffer call, then the latest caught offer. Volatile for the
     * same polling reason.
     */
    volatile DigitalOfferXT lastOffer;

    @Override
    public boolean isMainActivity() {
        return true;
    }

    @Override
    protected boolean isMonitoringLoginStatus() {
        return true;
    }

    @Override
    protected boolean isCatchEnabled() {
        return true;
    }

    @Override
    public List<String> getWallets() {
        // A one-element list that cannot be changed, holding the only wallet this host asks for.
        return Collections.singletonList(WALLET);
    }

    @Override
    protected HashMap<String, Class<?>> getDialogs() {
        // A new empty map on each call, so no dialog classes are registered.
        return new HashMap<String, Class<?>>();
    }

    @Override
    public void proceedOnInitDone(CoreInterface.InitState initType) {
        System.out.println("init: " + initType);
        initState = initType;
    }

    @Override
    public void processLoginStatus(SessionInterface.LoginStatus loginStatus) {
        System.out.println("login: error " + loginStatus.getErrorCode().errorCode + ", token " + loginStatus.getToken()
                + ", new user " + loginStatus.isNewUserRegistration());
    }

    @Override
    public void processWalletUpdate(String source) {
        // Returns the wallet's own offersLight list, not a copy. CoreLibrary.getDigitalWallet
        // creates an empty wallet for a source it has not seen yet, so the loop may print zero
        // items.
        List<DigitalOfferLight> items = CoreLibrary.getInstance().getWalletLightInfoList(source);
        System.out.println("wallet: " + items.size() + " item(s)");
        for (DigitalOfferLight item : items) {
            System.out.println("  " + item.getOfferId() + " " + item.getTitle() + " from " + item.getBrand() + ", expires " + item.getExpiredDate());
        }
    }

    @Override
    public void processNewOffer(DigitalOfferXT newOffer) {
        System.out.println("offer caught: " + newOffer.getOfferInfoLight().getOfferId() + " " + newOffer.getOfferInfoLight().getTitle());
        lastOffer = newOffer;
    }

    @Override
    public boolean processError(int errorCode, String errorMessage) {
        System.out.println("error " + errorCode + ": " + errorMessage);
        return true;
    }

    @Override
    public void processRequestFromServer(Bundle msg) {
        System.out.println("the server asks: " + msg);
    }

    @Override
    public void proceedUpdateProfile(SessionInterface.UserUpdateProfileStatus status) {
        System.out.println("profile updated");
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }
}
