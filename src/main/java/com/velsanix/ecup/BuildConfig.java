package com.velsanix.ecup;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
