package com.ralrinix;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
