package com.lf.mm.control.user.bean;

import org.json.JSONObject;

/**
 * 邀请好友的收益统计: count 为从邀请的好友得到的收益合计(收徒和提成)
 */
public class InviteFriendIncome {

	private String count;

	/**
	 * data 为 friendIncom 接口的 data
	 */
	public InviteFriendIncome(JSONObject data) {
		count = data.optString("count", "0");
	}

	public String getCount() {
		return count;
	}
}
