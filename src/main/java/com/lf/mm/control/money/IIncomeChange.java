/*
 * Listener called with the new snapshot each time IncomeImpl saves one.
 */
package com.lf.mm.control.money;

import com.lf.mm.control.money.bean.IncomeSnapshot;

/**
 * 收益快照变化的监听
 */
public interface IIncomeChange {

	public void onIncomeChange(IncomeSnapshot snapshot);
}
