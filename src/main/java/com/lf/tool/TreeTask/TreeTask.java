/*
 * Chains tasks by id through TreeTaskManager. A task asked to run first makes sure its front task
 * has finished, starting that one if needed, and is asked again when the front calls taskFinished.
 * A task's foot tasks run only after it calls taskFinished. The error path walks down the foot
 * tasks that were waiting and calls taskErr on each.
 */
package com.lf.tool.TreeTask;

import java.util.ArrayList;

/**
 * A task that waits for its front task. prepareToDo runs doTask at once, every time it is called,
 * when the front task is finished (or there is none); otherwise it starts the front task (unless
 * that one is running) and runs when it finishes. taskFinished marks the task finished (status 3)
 * and runs its foot tasks; setTaskErr hands the failure to the foot tasks that wait (taskErr).
 * Status: 0 never run, 1 failed or reset, 2 running, 3 finished.
 */
public abstract class TreeTask {

	private static final int STATUE_RUNNING = 2;
	private static final int STATUE_FINISHED = 3;

	private String mId;
	private String mFrontId;
	private ArrayList<String> mFootIds = new ArrayList<String>();
	private int mStatue = 0;
	/** Asked to run while its front task was not finished. */
	private boolean mWaiting = false;

	protected abstract void doTask();

	protected abstract void taskErr();

	public void setId(String id) {
		mId = id;
	}

	public String getId() {
		return mId;
	}

	/**
	 * Only the lookup in prepareToDo reads this id; for the task to be resumed, its id must also
	 * be added to the front task's foot ids.
	 */
	public void setFrontId(String frontId) {
		mFrontId = frontId;
	}

	public void addFootId(String footId) {
		if (!mFootIds.contains(footId)) {
			mFootIds.add(footId);
		}
	}

	public void removeFootId(String footId) {
		mFootIds.remove(footId);
	}

	public void setStatue(int statue) {
		mStatue = statue;
	}

	public int getStatue() {
		return mStatue;
	}

	public void prepareToDo() {
		TreeTask front = TreeTaskManager.getInstance().getTreeTask(mFrontId);
		if (front == null || front.getStatue() == STATUE_FINISHED) {
			mWaiting = false;
			// Marked running before doTask, so a foot task asking meanwhile does not start it
			// twice, and a taskFinished called inside doTask still ends at status 3.
			mStatue = STATUE_RUNNING;
			doTask();
		} else {
			mWaiting = true;
			if (front.getStatue() != STATUE_RUNNING) {
				front.prepareToDo();
			}
		}
	}

	public void taskFinished() {
		mStatue = STATUE_FINISHED;
		// A copy is walked so that foot tasks may add or remove foot ids while they run.
		for (String id : new ArrayList<String>(mFootIds)) {
			TreeTask foot = TreeTaskManager.getInstance().getTreeTask(id);
			if (foot != null) {
				foot.prepareToDo();
			}
		}
	}

	public void setTaskErr() {
		for (String id : new ArrayList<String>(mFootIds)) {
			TreeTask foot = TreeTaskManager.getInstance().getTreeTask(id);
			if (foot != null && foot.mWaiting) {
				// Cleared before recursing, so a task already handled is skipped if the chain
				// reaches it again.
				foot.mWaiting = false;
				foot.taskErr();
				foot.setTaskErr();
			}
		}
	}
}
