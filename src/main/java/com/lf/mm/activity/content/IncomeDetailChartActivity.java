/*
 * Draws two income charts from the day list that BaseIncomeDetailActivity loads: a bar chart of
 * the last seven days and a pie chart of income per type. init adds the two chart views to the
 * base class's setup. When dataLoadOver is called, it reads getDayList() to build both data sets.
 */
package com.lf.mm.activity.content;

import android.os.Bundle;

import com.lf.app.App;
import com.lf.mm.control.charts.BarChart;
import com.lf.mm.control.charts.ChartData;
import com.lf.mm.control.charts.PieChart;
import com.lf.mm.control.money.bean.IncomeDayDetail;
import com.lf.mm.control.money.bean.IncomeDetail;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 我的赚钱的明细
 */
public class IncomeDetailChartActivity extends BaseIncomeDetailActivity {
	
	private BarChart mIncomeBarChart;
	
	private PieChart mIncomePieChart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and setIsNeedLoad(false) are set before super.onCreate, so they are already
		// in place when the base class's onCreate runs.
		setContentView(R.layout(this, "ssmm_activity_income_detail_chart"));
		setIsNeedLoad(false);
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	 
	@Override
	public void init() {
		super.init();
		mIncomeBarChart = (BarChart) findViewById(App.id("layout_bar_chart"));
		mIncomePieChart = (PieChart) findViewById(App.id("layout_pei_chart"));
	}
	
	@Override
	public void dataLoadOver(List<IncomeDayDetail> t) {
		List<ChartData> mIncomeBarList = new ArrayList<ChartData>();
		Calendar calender = Calendar.getInstance();
		List<IncomeDayDetail> dayIncomeLists = getDayList();
		// Walks back one day per loop, starting from today. Each bar is inserted at the front, so
		// the chart runs from the oldest day on the left to today on the right; the labels are
		// today, yesterday, then MM/dd.
		while (mIncomeBarList.size() < 7) {
			String time = new SimpleDateFormat("yyyy/MM/dd").format(new Date(calender
					.getTimeInMillis()));
			double count = 0;
			// Only the first seven day entries are searched; a date with no matching entry keeps a
			// bar value of 0.
			for ( int i = 0; i < 7 && i <dayIncomeLists.size(); i++) {
				long existDetailTime = dayIncomeLists.get(i).getIncomeDate();
				String existTime = new SimpleDateFormat("yyyy/MM/dd").format(new Date(
						existDetailTime));
				if (existTime.equals(time)) {
					count = dayIncomeLists.get(i).getValue();
					break;
				}
			}
			if (mIncomeBarList.size() == 0) {
				time = "今天";
			} else if (mIncomeBarList.size() == 1) {
				time = "昨天";
			} else {
				time = time.substring(time.indexOf("/") + 1);
			}
			calender.add(Calendar.DATE, -1);
			ChartData chartData = new ChartData();
			chartData.setName(time);
			chartData.setValue((float) count);
			mIncomeBarList.add(0, chartData); 
		}
		mIncomeBarChart.setBarColor(0xffff7d01);
		mIncomeBarChart.setData(mIncomeBarList);
		// Sums values by type name over all loaded days; for example, two 0.5 entries of one type
		// give a slice of 1.0. HashMap iteration leaves the order of the slices unspecified.
		HashMap<String, Double> detailMap = new HashMap<String, Double>();
		for (IncomeDayDetail dayItem : getDayList()) {
			for(IncomeDetail detail:dayItem.getDataList()){
				String type = detail.getTypeName();
				if (detailMap.containsKey(type)) {
					detailMap.put(type, detailMap.get(type) + detail.getValue());
				}else{
					detailMap.put(type, detail.getValue());
				}
			}
		}	
		List<ChartData> mIncomePieList = new ArrayList<ChartData>();
		Iterator iter = detailMap.keySet().iterator();
		while (iter.hasNext()) {
			ChartData c = new ChartData();
			String key=(String) iter.next();
			c.setName(key);
			double value = detailMap.get(key);
			c.setValue((float)value);
			mIncomePieList.add(c);
		}
		mIncomePieChart.setData(mIncomePieList);
	}
}
