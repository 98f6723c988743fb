/*
 * Bundles a task listener with the side task it reports on, in two public fields set by the
 * constructor.
 */
package com.lf.mm.control.task;

import com.lf.mm.control.task.bean.SideTask;

public class DataHolder{
    public ITaskListener listener;
    public SideTask sideTask;
	public DataHolder(ITaskListener listener,SideTask sideTask){
		this.listener = listener;
		this.sideTask = sideTask;
	}
}
