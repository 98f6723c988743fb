/*
 * Credits two side tasks through the app, opens IncomeDetailActivity, and taps its right title-bar
 * button. It then builds IncomeDetailChartActivity from the intent that tap started and reads the
 * mData lists of BarChart and PieChart directly. setUp forgets singletons left by earlier tests
 * and logs in, so each test sees only its own credits. The second test credits after the detail
 * screen has loaded and then pulls the list, showing that the chart takes the records the detail
 * screen reloaded.
 */
package com.lf.mm.control.charts;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;

import com.lf.app.App;
import com.lf.mm.activity.content.IncomeDetailActivity;
import com.lf.mm.activity.content.IncomeDetailChartActivity;
import com.lf.mm.control.money.IncomeDetailActivityTest;
import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.user.StartUpChainTest;
import com.lf.mm.view.tools.AutoListView;
import com.zq.xiaobing.Idle;
import com.zq.xiaobing.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The income chart opened from the detail screen: seven daily bars, oldest first, and a pie by
 * income type, from the same records.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomeChartTest {

	private Application mApp;

	@Before
	public void setUp() {
		// the day gallery selects its views as a real one does, not with Robolectric's stand-in
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
		// Must run before login, so the log-in and later credits go to fresh managers and not to
		// ones kept from an earlier test.
		IncomeDetailActivityTest.freshProcess();
		StartUpChainTest.login(mApp);
	}

	@Test
	public void sevenBarsOldestFirstAndAPieByType() throws Exception {
		// credit returns how much the balance rose, so the expected bar and slice values follow
		// the stub's reward for each type instead of fixed numbers.
		double unlock = IncomeDetailActivityTest.credit(mApp, "70");
		double sign = IncomeDetailActivityTest.credit(mApp, "20");
		IncomeDetailActivity detail = Robolectric.buildActivity(IncomeDetailActivity.class).setup().get();
		// The chart button is tapped only after the day list has loaded, so the records it passes
		// on exist.
		Idle.until(() -> IncomeManager.getInstance(mApp).getIncomeDayDetailList() != null);
		detail.findViewById(App.id("titlebar_btn_right")).performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(IncomeDetailChartActivity.class.getName(), open.getComponent().getClassName());

		IncomeDetailChartActivity chart = Robolectric.buildActivity(IncomeDetailChartActivity.class, open).setup().get();
		BarChart bars = (BarChart) chart.findViewById(App.id("layout_bar_chart"));
		// Seven bars: index 0 is six days ago, labelled MM/dd; index 5 is labelled 昨天 and index 6
		// 今天. Today's bar sums both credits and yesterday's is 0.
		assertEquals(7, bars.mData.size());
		Calendar sixDaysAgo = Calendar.getInstance();
		sixDaysAgo.add(Calendar.DATE, -6);
		assertEquals(new SimpleDateFormat("MM/dd").format(sixDaysAgo.getTime()), bars.mData.get(0).getName());
		assertEquals("昨天", bars.mData.get(5).getName());
		assertEquals("今天", bars.mData.get(6).getName());
		assertEquals(0, bars.mData.get(5).getValue(), 0.001);
		assertEquals(unlock + sign, bars.mData.get(6).getValue(), 0.001);

		PieChart pie = (PieChart) chart.findViewById(App.id("layout_pei_chart"));
		// Two slices, one per type: the slice named 解锁 holds the type 70 credit and the other
		// slice holds the type 20 credit.
		assertEquals(2, pie.mData.size());
		for (ChartData slice : pie.mData) {
			assertEquals("解锁".equals(slice.getName()) ? unlock : sign, slice.getValue(), 0.001);
		}
	}

	@Test
	public void theChartAfterAPullToRefreshShowsTheNewCredit() throws Exception {
		double unlock = IncomeDetailActivityTest.credit(mApp, "70");
		IncomeDetailActivity detail = Robolectric.buildActivity(IncomeDetailActivity.class).setup().get();
		Idle.until(() -> IncomeManager.getInstance(mApp).getIncomeDayDetailList() != null);
		double sign = IncomeDetailActivityTest.credit(mApp, "20");
		AutoListView list = (AutoListView) detail.findViewById(App.id("layout_list"));
		// A down near the top, a move 995 pixels further and an up make the pull gesture that
		// AutoListView treats as a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 1000, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 1000, 0));
		// Data rows are counted without header and footer; reaching 2 shows the reload brought in
		// the second credit.
		Idle.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		detail.findViewById(App.id("titlebar_btn_right")).performClick();

		Intent open = shadowOf(detail).getNextStartedActivity();
		IncomeDetailChartActivity chart = Robolectric.buildActivity(IncomeDetailChartActivity.class, open).setup().get();
		BarChart bars = (BarChart) chart.findViewById(App.id("layout_bar_chart"));
		// The chart built after the pull includes the credit made after the first load.
		assertEquals(unlock + sign, bars.mData.get(6).getValue(), 0.001);
		PieChart pie = (PieChart) chart.findViewById(App.id("layout_pei_chart"));
		assertEquals(2, pie.mData.size());
	}
}
