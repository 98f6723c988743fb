/*
 * Checks the balance and total income on MainActivity's home tab against StubServer, after credits
 * and after a pushed message. setUp clears singletons and logs in. It keeps the ScreenUser so
 * server figures can be fetched for its id through IncomeDetailActivityTest.call.
 */
package com.lf.mm.control.money;

import android.app.Application;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.mm.activity.content.MainActivity;
import com.lf.mm.control.user.StartUpChainTest;
import com.lf.mm.control.user.bean.ScreenUser;
import com.lf.tools.comm.CommunicationCenter;
import com.lf.tools.comm.MsgBean;
import com.zq.xiaobing.Idle;
import com.zq.xiaobing.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;

/**
 * The balance and total income on the home tab: from the server replacement, after a credited
 * task, and after a pushed add_income message.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeIncomeTest {

	private Application mApp;

	private ScreenUser mUser;

	@Before
	public void setUp() {
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
		IncomeDetailActivityTest.freshProcess();
		mUser = StartUpChainTest.login(mApp);
	}

	private static double shown(MainActivity a, String id) {
		return Double.parseDouble(((TextView) a.findViewById(App.id(id))).getText().toString());
	}

	private double serverMoney(String key) throws Exception {
		return ((JSONObject) IncomeDetailActivityTest.call("/money/getHistoryMoneyByUserId.json",
				"user_id=" + mUser.getUserId())).getDouble(key);
	}

	@Test
	public void theHomeShowsTheServersBalanceAndItRisesAfterACreditedTask() throws Exception {
		double first = IncomeDetailActivityTest.credit(mApp, "70");
		// a new start with nothing kept: the figures can only come from the server
		new File(mApp.getFilesDir(), "income_snapshot.json").delete();
		IncomeDetailActivityTest.freshProcess();
		StartUpChainTest.login(mApp);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The wait is for a figure above zero, which the type 70 credit makes positive.
		Idle.until(() -> shown(a, "text_cur_balance") > 0);
		assertEquals(first, shown(a, "text_cur_balance"), 0.001);
		assertEquals(serverMoney("history_money"), shown(a, "text_all_income"), 0.001);

		double second = IncomeDetailActivityTest.credit(mApp, "20");
		// No new activity is built: the open home tab must pick up the second credit by itself and
		// end equal to first + second and to the server's money.
		Idle.until(() -> shown(a, "text_cur_balance") > first);
		assertEquals(first + second, shown(a, "text_cur_balance"), 0.001);
		assertEquals(serverMoney("money"), shown(a, "text_cur_balance"), 0.001);
	}

	@Test
	public void aPushedAddIncomeMessageAddsToTheShownBalanceAndToastsIt() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Idle.settle(500);
		double before = shown(a, "text_cur_balance");
		// The message is handed straight to CommunicationCenter.receive with reason add_income and
		// value "1.5", the value given as a string.
		CommunicationCenter.getInstance(mApp).receive(new MsgBean("add_income",
				new JSONObject().put("reason", "add_income").put("value", "1.5").toString()));
		Idle.until(() -> shown(a, "text_cur_balance") > before);
		// The shown balance rises by exactly 1.5 and the toast reads 收益增加1.5元.
		assertEquals(before + 1.5, shown(a, "text_cur_balance"), 0.001);
		assertEquals("收益增加1.5元", ShadowToast.getTextOfLatestToast());
	}
}
