/*
 * Base for income detail screens: onCreate calls init(), then either hands IncomeManager's stored
 * day list straight to dataLoadOver, or requests the last week and delivers it there. isAlive,
 * cleared in onDestroy, drops callbacks that arrive after the screen is gone.
 */
package com.lf.mm.activity.content;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.money.bean.IncomeDayDetail;
import com.lf.mm.control.tool.DataResponse;

import java.util.List;

/**
 * 收益明细页的基类: onCreate 里调 init(), 然后取最近7天的明细交给 dataLoadOver。
 * 子类在 super.onCreate 之前设置自己的布局; setIsNeedLoad(false) 时用明细页已取到的列表, 还没有时照样去取
 */
public abstract class BaseIncomeDetailActivity extends Activity {

	private boolean isNeedLoad = true;

	private List<IncomeDayDetail> mDayList;

	private boolean isAlive = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init() runs before the check below, so a subclass may call setIsNeedLoad(false) there.
		init();
		mDayList = IncomeManager.getInstance(this).getIncomeDayDetailList();
		if (!isNeedLoad && mDayList != null) {
			dataLoadOver(mDayList);
			return;
		}
		IncomeManager.getInstance(this).requestIncomeDetailOneWeek(new DataResponse<List<IncomeDayDetail>>() {

			@Override
			public void onSuccess(List<IncomeDayDetail> t) {
				if (!isAlive) {
					return;
				}
				mDayList = t;
				dataLoadOver(t);
			}

			@Override
			public void onErr(int status, String err) {
				if (!isAlive) {
					return;
				}
				// A failure only shows the error text; dataLoadOver is not called, and getDayList
				// keeps the stored list, which may be null.
				Toast.makeText(BaseIncomeDetailActivity.this, err, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 子类在这里找自己的视图, 数据到来之前调用
	 */
	public void init() {
	}

	/**
	 * 7天的明细到了
	 */
	public abstract void dataLoadOver(List<IncomeDayDetail> t);

	public void setIsNeedLoad(boolean isNeedLoad) {
		this.isNeedLoad = isNeedLoad;
	}

	public List<IncomeDayDetail> getDayList() {
		return mDayList;
	}

	@Override
	protected void onDestroy() {
		isAlive = false;
		super.onDestroy();
	}
}
