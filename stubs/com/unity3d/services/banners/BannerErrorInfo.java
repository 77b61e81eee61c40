// Stand-in for the Unity Ads SDK's banner error.
package com.unity3d.services.banners;

public class BannerErrorInfo {
	public final BannerErrorCode errorCode;
	public final String errorMessage;

	public BannerErrorInfo(String errorMessage, BannerErrorCode errorCode) {
		this.errorMessage = errorMessage;
		this.errorCode = errorCode;
	}
}
