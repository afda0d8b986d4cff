/*
 * Reports which ad integration is bundled by probing the classpath for a helper class; each public
 * check names one class and returns true only if Class.forName finds it.
 */
package com.calsanex.common.ad;

public class SdkHelper {
	static boolean isHasSdk(String className) {
		boolean hasSdk=false;
		try {
			// A missing class throws, which is caught and leaves false.
			hasSdk=null!=Class.forName(className);
		}catch (Exception ignored){}
		return hasSdk;
	}
	
	public static boolean isMaxAndHyperbid(){
		return isHasSdk("com.calsanex.libs.maxadAndHyperbid.AdHelper");
	}
	public static boolean isToponAndAdmob(){
		return isHasSdk("com.calsanex.libs.toponAndAdmob.AdHelper");
	}

	/**
	 * 是否使用 Max + AdMob 广告聚合（com.calsanex.libs.maxadAndAdmob.AdHelper）。
	 */
	public static boolean isMaxAndAdmob(){
		return isHasSdk("com.calsanex.libs.maxadAndAdmob.AdHelper");
	}

	public static boolean isChuanyin(){
		return isHasSdk("com.calsanex.libs.chuanyin.Helper");
	}
}
