/*
 * Holds a QQ user's fields, filled by parseJson. getString on openid throws JSONException when the
 * key is missing, before any field is assigned. The other keys use optString, so they become empty
 * strings when absent.
 */
package com.mobi.tool.loginforuserinfo.qqapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ user info from the sign-in SDK's info map (keys as QQ names them); openid is required.
 */
public class QQUserInfo {

	private String mUserId;
	private String mNickName;
	private String mGender;
	private String mFigureurl_qq_1;
	private String mFigureurl_qq_2;

	public void parseJson(JSONObject json) throws JSONException {
		mUserId = json.getString("openid");
		mNickName = json.optString("nickname");
		mGender = json.optString("gender");
		mFigureurl_qq_1 = json.optString("figureurl_qq_1");
		mFigureurl_qq_2 = json.optString("figureurl_qq_2");
	}

	public String getUserId() {
		return mUserId;
	}

	public String getNickName() {
		return mNickName;
	}

	public String getGender() {
		return mGender;
	}

	public String getFigureurl_qq_1() {
		return mFigureurl_qq_1;
	}

	public String getFigureurl_qq_2() {
		return mFigureurl_qq_2;
	}
}
