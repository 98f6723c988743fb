/*
 * Builds TreeTask subclasses that log to mLog when they run or receive an error, registers them
 * with the TreeTaskManager singleton by id, and links fronts to foots. Each test then checks the
 * logged order after its prepareToDo calls. The manager outlives a single test, so each test uses
 * its own id prefix.
 */
package com.lf.moneylock;


import com.lf.tool.TreeTask.TreeTask;
import com.lf.tool.TreeTask.TreeTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/**
 * The start-up chain rests on TreeTask: a task whose front is finished runs again on every
 * prepareToDo, one whose front is not waits for it, and a failed front hands the failure on.
 */
@RunWith(RobolectricTestRunner.class)
public class TreeTaskTest {

	private ArrayList<String> mLog = new ArrayList<String>();

	/**
	 * A task built with finishes set to false never calls taskFinished, so anything waiting on it
	 * stays waiting.
	 */
	private TreeTask task(final String id, String frontId, final boolean finishes) {
		TreeTask task = new TreeTask() {

			@Override
			protected void doTask() {
				mLog.add(id);
				if (finishes) {
					taskFinished();
				}
			}

			@Override
			protected void taskErr() {
				mLog.add(id + " err");
			}
		};
		task.setId(id);
		task.setFrontId(frontId);
		TreeTaskManager.getInstance().putTreeTask(task);
		return task;
	}

	@Test
	public void waitsForFrontThenRunsOnEveryCall() {
		TreeTask login = task("t_login", null, true);
		TreeTask income = task("t_income", "t_login", false);
		// Links are set on both sides: setFrontId on the foot and addFootId on the front.
		login.addFootId("t_income");

		income.prepareToDo();
		assertEquals("[t_login, t_income]", mLog.toString());
		assertEquals(3, login.getStatue());

		// The front is finished: every call runs the task again, the front not.
		income.prepareToDo();
		income.prepareToDo();
		assertEquals("[t_login, t_income, t_income, t_income]", mLog.toString());
	}

	@Test
	public void failedFrontHandsErrorToWaitingFoot() {
		// A one-element array lets the anonymous class reach the task through login[0], because
		// the task is assigned only after it is constructed.
		final TreeTask[] login = new TreeTask[1];
		login[0] = new TreeTask() {

			@Override
			protected void doTask() {
				mLog.add("login");
				login[0].setStatue(1);
				login[0].setTaskErr();
			}

			@Override
			protected void taskErr() {
			}
		};
		login[0].setId("t2_login");
		TreeTaskManager.getInstance().putTreeTask(login[0]);
		TreeTask goods = task("t2_goods", "t2_login", false);
		TreeTask income = task("t2_income", "t2_login", false);
		login[0].addFootId("t2_goods");
		login[0].addFootId("t2_income");

		income.prepareToDo();
		// Only the task that asked gets the failure; a retry asks the front again.
		assertEquals("[login, t2_income err]", mLog.toString());
		goods.prepareToDo();
		assertEquals("[login, t2_income err, login, t2_goods err]", mLog.toString());
	}
}
