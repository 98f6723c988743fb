package com.lf.mm.control.data;

/**
 * App-wide broadcast actions.
 */
public class LGlobalConsts {

	/** The balance changed; double extra "value" is the change. */
	public static final String BROADCAST_INCOME_ADD = "com.lf.linghua.income.add";
}
