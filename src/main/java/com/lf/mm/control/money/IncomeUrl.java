/*
 * Public endpoint constants for the income service: the history overview, per-record income
 * details, install-count reporting, and adding income to an account.
 */
package com.lf.mm.control.money;

public class IncomeUrl {
	// 请求我的收益总览
	public static final String INCOME_URL = "https://service.example/money/getHistoryMoneyByUserId.json";

	public static final String INCOME_DETAIL_URL = "https://service.example/money/getIncome.json";

	public static final String INCOME_JH = "https://service.example/money/addInstallCount.json";
	
	
	public static final String INCOME_INCREASE  =  "https://service.example/money/addIncome.json";
	
	

}
