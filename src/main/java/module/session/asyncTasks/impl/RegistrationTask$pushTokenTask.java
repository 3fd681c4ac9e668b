package module.session.asyncTasks.impl;

import module.session.objects.GetWalletObjectRequest;

/**
 * The hidden-string decoder under the names the tasks use: both methods hand
 * their argument on to {@link GetWalletObjectRequest#setWallet(String)}.
 */
public final class RegistrationTask$pushTokenTask {

	private RegistrationTask$pushTokenTask() {
	}

	public static String decode(String message) {
		return GetWalletObjectRequest.setWallet(message);
	}

	public static String decodeString(String message) {
		return GetWalletObjectRequest.setWallet(message);
	}
}
