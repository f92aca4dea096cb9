package com.lanveto.util;

public final class ScreenSize {
	@Deprecated
	public static int screenWidth;
	@Deprecated
	public static int screenHeight;

	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth() {
		// Both sizes are filled together on first use. They stay 0 until the app context is set
		// and are not refreshed after that.
		if (screenWidth == 0 && (AppGlobals.getAppContext() != null)) {
			screenWidth = AppGlobals.getAppContext().getResources().getDisplayMetrics().widthPixels;
			screenHeight = AppGlobals.getAppContext().getResources().getDisplayMetrics().heightPixels;
		}
		return screenWidth;
	}

	/**
	 * 获取屏幕高度
	 */
	public static int getScreenHeight() {
		if (screenHeight == 0 && (AppGlobals.getAppContext() != null)) {
			screenWidth = AppGlobals.getAppContext().getResources().getDisplayMetrics().widthPixels;
			screenHeight = AppGlobals.getAppContext().getResources().getDisplayMetrics().heightPixels;
		}
		return screenHeight;
	}
}
