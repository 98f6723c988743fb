/*
 * Holds a WeChat user's fields, filled by parseJson. A missing openid throws JSONException before
 * any field is set, and the optional keys, unionid included, come back as empty strings when
 * absent.
 */
package com.mobi.tool.loginforuserinfo.wxapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat user info from the sign-in SDK's info map (keys as WeChat names them); openid is
 * required.
 */
public class WXUserInfo {

	private String mOpenid;
	private String mNickname;
	private String mSex;
	private String mHeadimgurl;
	private String mUnionid;

	public void parseJson(JSONObject json) throws JSONException {
		mOpenid = json.getString("openid");
		mNickname = json.optString("nickname");
		mSex = json.optString("sex");
		mHeadimgurl = json.optString("headimgurl");
		mUnionid = json.optString("unionid");
	}

	public String getOpenid() {
		return mOpenid;
	}

	public String getNickname() {
		return mNickname;
	}

	public String getSex() {
		return mSex;
	}

	public String getHeadimgurl() {
		return mHeadimgurl;
	}

	public String getUnionid() {
		return mUnionid;
	}
}
