package module.session.postdata;

import module.session.objects.GetWalletObjectRequest;

/**
 * Who calls: the app's identity, posted with every call the SDK builds itself.
 */
public class AppIdentityPostData extends AbstractPostData {

	final String appId;
	final String appVersion;
	final String appKey;
	final String packageName;

	public AppIdentityPostData(String appId, String appVersion, String appKey, String packageName) {
		this.appId = appId;
		this.appVersion = appVersion;
		this.appKey = appKey;
		this.packageName = packageName;
	}

	/**
	 * The hidden-string decoder under the name AbstractPostData uses: hands on to
	 * {@link GetWalletObjectRequest#setWallet(String)}.
	 */
	static String getMediaID(String message) {
		return GetWalletObjectRequest.setWallet(message);
	}
}
