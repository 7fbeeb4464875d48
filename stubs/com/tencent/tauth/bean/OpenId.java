// Stand-in for com.tencent.tauth.bean.OpenId of the Tencent open API SDK (not served by any
// registry): the openid a token belongs to.
package com.tencent.tauth.bean;

public class OpenId {
	private final String openId;

	public OpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}

	public String toString() {
		return "openid: " + openId;
	}
}
