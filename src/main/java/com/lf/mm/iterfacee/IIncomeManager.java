package com.lf.mm.iterfacee;

import com.lf.mm.control.tool.DataResponse;

/**
 * 收益数据接口
 */
public interface IIncomeManager {

	/** 邀请好友得到的收益 */
	public double inviteFriendIncome();

	/** 好友提成收益 */
	public double commissionIncome();

	/** 从服务器刷新收益数据 */
	public void refreshIncomeData(DataResponse<Boolean> dr);
}
