/*
 * Holds one day's income records and keeps their total in step: addDetail appends a record and
 * adds its value, so value is always the sum of the records added.
 */
package com.lf.mm.control.money.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一天的收益明细: 日期(MM/dd和毫秒值)、当天的收益记录和当天的合计
 */
public class IncomeDayDetail {

	/** MM/dd */
	private String time;

	private long incomeDate;

	/** 当天合计 */
	private double value;

	private List<IncomeDetail> dataList = new ArrayList<IncomeDetail>();

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public long getIncomeDate() {
		return incomeDate;
	}

	public void setIncomeDate(long incomeDate) {
		this.incomeDate = incomeDate;
	}

	public double getValue() {
		return value;
	}

	/**
	 * 占位的日子(没有记录)返回空列表
	 */
	public List<IncomeDetail> getDataList() {
		return dataList;
	}

	/**
	 * 加一条当天的记录, 合计随之增加
	 */
	public void addDetail(IncomeDetail detail) {
		dataList.add(detail);
		// This is the only place value changes; adding records of 0.5 and 1.2 leaves value near
		// 1.7, subject to double rounding.
		value += detail.getValue();
	}
}
