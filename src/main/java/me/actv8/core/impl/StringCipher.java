package me.actv8.core.impl;

/**
 * The hidden-string decoder under the name its callers in this package use:
 * hands its argument on to {@link SMCore$CoreLibrary$9#decrypt(String)}.
 */
final class StringCipher {

	private StringCipher() {
	}

	static String run(String message) {
		return SMCore$CoreLibrary$9.decrypt(message);
	}
}
