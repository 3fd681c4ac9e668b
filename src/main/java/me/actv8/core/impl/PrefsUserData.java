/*
 * Saves and restores a user's secret key, session token and login type in a private
 * SharedPreferences store taken from the context. saveUser writes all three values and commits
 * them, and retrieveUser reads them back into the User's fields. Both methods return at once when
 * the context is null.
 */
package me.actv8.core.impl;

import android.content.Context;
import android.content.SharedPreferences;

import me.actv8.core.classes.User;

/**
 *
 *         This implementation class is used by the User class to store persistent core data
 *         to the phone's memory storage via the Shared Preferences API.
 *
 */
class PrefsUserData implements User.UserDataInterface {

    final Context context;
    final CoreLibrary coreLibrary;

    PrefsUserData(CoreLibrary coreLibrary,Context c) {
        this.coreLibrary = coreLibrary;
        this.context=c;
    }

    @Override
    public void saveUser(User currentUser) {
        if (context==null) return;
        SharedPreferences settings = context.getSharedPreferences(StringCipher.run(""), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(StringCipher.run(""), currentUser.getSecrKey());
        editor.putString(StringCipher.run(""), currentUser.getSessionToken());
        // The login type is stored as its string form. retrieveUser parses it back with valueOf,
        // so it restores only if that text matches an enum constant name.
        editor.putString(StringCipher.run(""), currentUser.getLoginType()+"");

        editor.commit();
    }

    @Override
    public void retrieveUser(User currentUser) {
        if (context==null) return;
        SharedPreferences settings = context.getSharedPreferences(StringCipher.run(""), Context.MODE_PRIVATE);

        currentUser.secr_key = settings.getString(StringCipher.run(""), null);

        currentUser.sessionToken = settings.getString(StringCipher.run(""), StringCipher.run(""));

        String loginMethod=settings.getString(StringCipher.run(""), User.LoginType.EMAILLOGIN.name());

        // A missing key yields EMAILLOGIN's name. A null stored value, or a name that matches no
        // constant, also ends as EMAILLOGIN.
        if (loginMethod==null)
            currentUser.loginType= User.LoginType.EMAILLOGIN;
        else
            try {
                currentUser.loginType= User.LoginType.valueOf(loginMethod);
            }
            catch (Exception e) {
                currentUser.loginType= User.LoginType.EMAILLOGIN;
            }


    }

}
