package me.actv8.core.classes;

import java.util.HashMap;

/**
 * The app's user: the session's token and secret key, kept by a UserDataInterface,
 * the user's location and the user's wallets by type.
 */
public class User {

	public interface LocationInterface {
		void refreshLocation();

		double getLongitude();

		Object getLocation();

		double getLatitude();
	}

	public interface UserDataInterface {
		void saveUser(User currentUser);

		void retrieveUser(User currentUser);
	}

	public enum LoginType {
		EMAILLOGIN
	}

	public String secr_key;
	public String sessionToken;
	public LoginType loginType = LoginType.EMAILLOGIN;

	private final UserDataInterface userData;
	private final LocationInterface location;
	private final HashMap<String, DigitalWallet> wallets = new HashMap<String, DigitalWallet>();

	/**
	 * A user as the user data last stored it.
	 */
	public User(UserDataInterface userData, LocationInterface location) {
		this.userData = userData;
		this.location = location;
		userData.retrieveUser(this);
	}

	public String getSecrKey() {
		return secr_key;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public LoginType getLoginType() {
		return loginType;
	}

	public LocationInterface getLocation() {
		return location;
	}

	public boolean isLoggedIn() {
		return sessionToken != null && !sessionToken.isEmpty();
	}

	/**
	 * Keeps the session the server gave.
	 */
	public void login(String token, String key) {
		sessionToken = token;
		secr_key = key;
		userData.saveUser(this);
	}

	/**
	 * Ends the session: token and key are dropped and the wallets emptied.
	 */
	public synchronized void logout() {
		sessionToken = null;
		secr_key = null;
		userData.saveUser(this);
		for (DigitalWallet wallet : wallets.values()) {
			wallet.updateWallet(new DigitalWallet(wallet.getType(), this));
		}
	}

	/**
	 * The wallet of the given type, made empty on first use.
	 */
	public synchronized DigitalWallet getDigitalWallet(String type) {
		DigitalWallet wallet = wallets.get(type);
		if (wallet == null) {
			wallet = new DigitalWallet(type, this);
			wallets.put(type, wallet);
		}
		return wallet;
	}
}
