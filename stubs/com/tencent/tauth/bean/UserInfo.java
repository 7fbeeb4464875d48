// Stand-in for com.tencent.tauth.bean.UserInfo of the Tencent open API SDK (not served by any
// registry): the profile fields the app reads.
package com.tencent.tauth.bean;

public class UserInfo {
	private final String nickName;
	private final String icon_100;

	public UserInfo(String nickName, String icon_100) {
		this.nickName = nickName;
		this.icon_100 = icon_100;
	}

	public String getNickName() {
		return nickName;
	}

	public String getIcon_100() {
		return icon_100;
	}
}
