package com.lf.mm.iterfacee;

/**
 * 所有常量提供接口
 * 
 */
public interface IParameterManager {

	/** 好友收益比例 */
	public double friendIncomeCommission();
}
