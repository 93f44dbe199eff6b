package com.soldevel.and.txdy.uc;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
