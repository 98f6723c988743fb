/*
 * Shows the list from TaskControlManager's getTomorryTaskList() in a grid, with the adapter built
 * once in onCreate after setContentView has put the grid in place.
 */
package com.lf.mm.activity.content;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.lf.app.App;
import com.lf.mm.activity.content.adapter.TomorryTaskAdapter;
import com.lf.mm.control.TaskControlManager;
import com.mobi.tool.R;

public class TomorryTaskActivity extends Activity {
	
	private GridView mTaskGridView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout(this, "ssmm_activity_tomorry_task_list"));
		
		mTaskGridView = (GridView)findViewById(App.id("layout_gridview"));
		TomorryTaskAdapter adapter = new TomorryTaskAdapter(this, TaskControlManager.getInstance(this).getTomorryTaskList());
		mTaskGridView.setAdapter(adapter);
	};
}
