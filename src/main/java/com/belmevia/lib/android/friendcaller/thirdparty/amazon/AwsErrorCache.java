/*
 * Holds the key URLs whose download failed in one shared set, reached only through instance(), so
 * AwsHandler.getS3Object returns null for them instead of asking storage again.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.amazon;

import java.util.Collection;
import java.util.HashSet;

public class AwsErrorCache extends HashSet<String> {
	public static AwsErrorCache instance() {
		return __instance;
	}

	private AwsErrorCache() {
		super();
	}

	private AwsErrorCache(Collection<? extends String> collection) {
		super(collection);
	}

	private AwsErrorCache(int capacity, float loadFactor) {
		super(capacity, loadFactor);
	}

	private AwsErrorCache(int capacity) {
		super(capacity);
	}

	private static final long serialVersionUID = 5926089978374232651L;
	private static AwsErrorCache __instance = new AwsErrorCache();
}
