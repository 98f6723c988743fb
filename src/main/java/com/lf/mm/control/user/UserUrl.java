/*
 * Holds the fixed server endpoints for user requests: portrait upload, profile update, adding an
 * invitation code, reading and updating the address, and income details for invited friends. The
 * class is package-private, so only this package reads them.
 */
package com.lf.mm.control.user;

class UserUrl
{
	/** 用户更新头像地址 */
	public static final String UPDATE_HEADPIC_URL = "https://api.example/money/moneyUserPicture.json";
	/** 修改用户信息地址 */
	public static final String UPDATE_USER_URL = "https://api.example/money/userUpdate.json";
	/** 用户添加邀请码地址 */
	public static final String ADD_INVITATION_CODE_URL = "https://api.example/money/friendAdd.json";
	/** 获取用户地址 */
	public static final String REQUEST_USER_ADDRESS_URL = "https://api.example/LafengOrderReturn/getAddress.json";
	/** 更新用户地址 */
	public static final String UPDATE_USER_ADDRESS_URL = "https://api.example/LafengOrderReturn/updateAddress.json";
	/** 邀请好友、收入详情 */
	public static final String INCOME_FRIEND_INTRODUCE = "https://api.example/money/friendIncom.json";
}
