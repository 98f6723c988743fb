package com.lf.mm.control.user.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页好友, 和好友的总数
 */
public class FriendListBean {

	private int totalNum;

	private List<FriendBean> friendBeans = new ArrayList<FriendBean>();

	public FriendListBean(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public List<FriendBean> getFriendBeans() {
		return friendBeans;
	}
}
