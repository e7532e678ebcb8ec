// Stand-in for the Duoku platform SDK (sign-in and billing service), which can't be had here.
package com.duoku.platform;

import android.content.pm.ActivityInfo;

public class DkPlatformSettings {

	public static final int SCREEN_ORIENTATION_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	public static final int SCREEN_ORIENTATION_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	public enum GameCategory {
		ONLINE_Game
	}

	public GameCategory gameCategory;
	public String appid;
	public String appkey;
	public int orient;

	public void setGameCategory(GameCategory gameCategory) {
		this.gameCategory = gameCategory;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public void setOrient(int orient) {
		this.orient = orient;
	}
}
