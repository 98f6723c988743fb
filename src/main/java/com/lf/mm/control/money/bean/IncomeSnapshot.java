/*
 * Carries the balance, today's income and the total income as number strings, each starting at
 * "0", plus the last added income as a double; getHistoryMoneyDouble parses the total string on
 * each call.
 */
package com.lf.mm.control.money.bean;

/**
 * 收益快照: 余额、今日收益、历史总收益(都是"###.##"格式的数字串)和最近一次增加的收益
 */
public class IncomeSnapshot {

	/** 余额 */
	private String money = "0";

	/** 今日收益 */
	private String dayMoney = "0";

	/** 历史总收益 */
	private String historyMoney = "0";

	/** 最近一次增加的收益 */
	private double lastIncomeDouble;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getDayMoney() {
		return dayMoney;
	}

	public void setDayMoney(String dayMoney) {
		this.dayMoney = dayMoney;
	}

	public String getHistoryMoney() {
		return historyMoney;
	}

	public void setHistoryMoney(String historyMoney) {
		this.historyMoney = historyMoney;
	}

	public double getHistoryMoneyDouble() {
		// With the default "0" this returns 0.0; a string that is not a plain decimal number makes
		// parseDouble throw NumberFormatException.
		return Double.parseDouble(historyMoney);
	}

	public double getLastIncomeDouble() {
		return lastIncomeDouble;
	}

	public void setLastIncomeDouble(double lastIncomeDouble) {
		this.lastIncomeDouble = lastIncomeDouble;
	}
}
