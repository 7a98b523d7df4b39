package com.minovex.app;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
