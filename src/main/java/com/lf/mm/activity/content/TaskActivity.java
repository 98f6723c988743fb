/*
 * Task screen that shows, inside layout_task_info, either one task fragment tagged "task" or a
 * no-task view. refresh rebuilds that area from TaskControlManager's current and finished tasks
 * and updates the income text. It runs on every onResume and, while the activity is resumed, on
 * each income-added broadcast. When the task on screen has just finished, its fragment leaves with
 * an exit animation and mRunnable counts the income text up to the new total. Saved state goes to
 * TaskControlManager and activity results go to the share SDK.
 */
package com.lf.mm.activity.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.data.LGlobalConsts;
import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.money.bean.IncomeSnapshot;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 关联Fragment必须使用support中的Activity 
 *
 */
public class TaskActivity extends FragmentActivity implements OnClickListener {

    private TextView mCurIncome;

    /**
     * The no-task view a refresh added, so the next refresh replaces it instead of stacking
     * another, and a task that appears later removes it.
     */
    private View mNoTaskView;

    /**
     * True only between onResume and onPause, so broadcasts arriving while paused do nothing. The
     * refresh in onResume then brings the screen up to date.
     */
    private boolean isAliving = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout(this, "ssmm_activity_task"));
        TaskControlManager.getInstance(this).with(this);
        
        // The "from" extra is the analytics source; a missing or empty value is reported as
        // "lock".
        String from = getIntent().getStringExtra("from");
        if(from == null || from.equals("")){
            from = "lock";
        }
        MobclickAgent.onEvent(this, getString(R.string(this, "task_activity_from_where")), from);
        
        mCurIncome = (TextView) findViewById(R.id(this, "text_cur_income"));
        mCurIncome.setOnClickListener(this);
        
        IntentFilter infilter = new IntentFilter();
        infilter.addAction(LGlobalConsts.BROADCAST_INCOME_ADD);
        registerReceiver(mBroadcastReceiver, infilter);
        
    }
    
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(LGlobalConsts.BROADCAST_INCOME_ADD)){
                if(isAliving){
                    refresh();
                }
            }
        }
    };
    
    Handler mHandler = new Handler();
    
    private DecimalFormat mFormat = new DecimalFormat("0.00");
    
    /**
     * Counts the income text up by 0.01 every 50 ms until the running step total passes the last
     * income, then shows the exact total. Example: total 10.50 with last income 0.30 shows 10.21,
     * 10.22, and so on, reaching 10.50 after about 30 ticks, roughly 1.5 s.
     */
    Runnable mRunnable = new Runnable() {
        private double incomeChange = 0d;
        
        
        @Override
        public void run() {
            IncomeSnapshot snapshot = IncomeManager.getInstance(TaskActivity.this).getMemorySnapshot();
            double curIncome = snapshot.getHistoryMoneyDouble();
            double addIncome = snapshot.getLastIncomeDouble();
            incomeChange += 0.01;
            if(incomeChange <= addIncome){
                // Starts from the total before the last income and adds the steps made so far.
                double value = curIncome - addIncome + incomeChange;
                mCurIncome.setText("¥ " + mFormat.format(value));
                mHandler.postDelayed(this, 50);
            }else{
                mCurIncome.setText("¥ " + mFormat.format(curIncome));
            }
        }
    };
    
    
    
    /**
     * Order matters here. First the finished task is read and then cleared through
     * TaskControlManager. Next, the old fragment is removed if it shows that finished task or a
     * task other than the current one. Only when no fragment is left does a new fragment or the
     * no-task view get added.
     */
    private void refresh(){
        MainTask finishedTask = TaskControlManager.getInstance(this).getCurFinishedtask();
        FragmentManager manager = getSupportFragmentManager();
        if(finishedTask != null){
            TaskControlManager.getInstance(this).setCurFinishenTaskNull();
        }
        TaskFragmentBase fragmentOld = (TaskFragmentBase) manager.findFragmentByTag("task");
        boolean remove = false;
        if(finishedTask != null && fragmentOld != null
                && fragmentOld.getMainTask().getId().equals(finishedTask.getId())){
            //移除Fragment
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(0, R.anim(App.mContext, "ssmm_task_exit_anim"));
            transaction.remove(fragmentOld);
            transaction.commit();
            
            // Asks the manager to move to the next task before getTask below reads it. The income
            // count-up is posted to start 1.5 s later.
            TaskControlManager.getInstance(this).refreshCurTask();
            mHandler.postDelayed(mRunnable, 1500);
            remove = true;
        }else{
            IncomeSnapshot snapshot = IncomeManager.getInstance(this).getMemorySnapshot();
            mCurIncome = (TextView) findViewById(R.id(this, "text_cur_income"));
            // With no finished task on screen, the stored total is shown directly, without the
            // count-up.
            mCurIncome.setText("¥ " + snapshot.getHistoryMoney());
        }
        MainTask task = TaskControlManager.getInstance(this).getTask();
        if(task != null){
            if(!remove && fragmentOld != null){
                if(!fragmentOld.getMainTask().getId().equals(task.getId())){
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.remove(fragmentOld);
                    transaction.commit();
                    remove = true;
                }
            }
        }
        
        // A fragment that still shows the current task stays in place and nothing is rebuilt.
        if(fragmentOld == null || remove){
            if (task == null || getCurSideTask(task) == null) {//加载无任务界面
                View view = View.inflate(this, R.layout(this, "ssmm_item_task_no_task"), null);
                view.findViewById(R.id(this, "text_i_know")).setOnClickListener(this);
                RelativeLayout mTaskInfoLayout = (RelativeLayout) findViewById(R.id(this, "layout_task_info"));
                // Removing the previous no-task view before adding the new one keeps only one in
                // the layout across repeated refreshes.
                mTaskInfoLayout.removeView(mNoTaskView);
                mNoTaskView = view;
                mTaskInfoLayout.addView(view);
            }else{    //加载任务fragment
                ((RelativeLayout) findViewById(R.id(this, "layout_task_info"))).removeView(mNoTaskView);
                SideTask side = getCurSideTask(task);
                TaskControlManager.getInstance(this).setSideTask(side);
                
                TaskFragmentBase fragment = null;
                // Template 30 is split by platform name; 60, 40, 80, 90 and 100 each map to one
                // fragment type.
                if(task.getTempId() == 30 && task.getPlatformName().equals("自家")){ //请求广告(自家)
                    fragment = new TaskFragmentForOA();
                }else if(task.getTempId() == 30 && task.getPlatformName().equals("多盟")){ //请求广告(多盟)
                    fragment = new TaskFragmentForDM();
                }else if(task.getTempId() == 30){ //请求广告
                    fragment = new TaskFragmentForTA();
                }else if(task.getTempId() == 60){//调用应用墙
                    fragment = new TaskFragmentForWall();
                }else if(task.getTempId() == 40){//打开网页
                    fragment = new TaskFragmentForWeb();
                }else if(task.getTempId() == 80){//上传
                    fragment = new TaskFragmentForUpLoad();
                }else if(task.getTempId() == 90){//分享
                    fragment = new TaskFragmentForShare();
                }else if(task.getTempId() == 100){//好评
                    fragment = new TaskFragmentForPraise();
                }
                // Any tempId not listed leaves fragment null, and no fragment is shown.
                if(fragment == null){
                    return;
                }
                FragmentTransaction transaction = manager.beginTransaction();
                Bundle bundle = new Bundle();
                // Only the task id goes into the arguments. The "task" tag is what
                // findFragmentByTag looks up on the next refresh.
                bundle.putString("task", task.getId());
                fragment.setArguments(bundle);
                transaction.replace(App.id("layout_task_info"), fragment, "task");
                transaction.commit();
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        isAliving = true;
        MobclickAgent.onResume(this);
        refresh();
        // TaskControlManager's onResume is called after the screen has been refreshed.
        TaskControlManager.getInstance(this).onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        isAliving = false;
        MobclickAgent.onPause(this);
    }
    
    @Override
    public void onClick(View v) {
        // "text_i_know" exists only inside the no-task view, so finishing is reachable only when
        // there is no task.
        if(v.getId() == R.id(this, "text_i_know")){
            finish(); //关闭当前界面
        }else if(v.getId() == R.id(this, "text_cur_income")){
            Intent i = new Intent(this, IncomeDetailActivity.class);
            startActivity(i);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }
    
    /**
     * Returns the first unfinished side task in list order, or null when every one is finished or
     * the list is empty. refresh treats null as "show the no-task view".
     */
    public static SideTask getCurSideTask(MainTask task) {
        List<SideTask> sideTaskList = task.getSideTasks();
        for (SideTask side : sideTaskList) {
            if (!side.isFinished()) {
                return side;
            }
        }
        return null;
    }
    
    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // TaskControlManager saves and restores its own state alongside the activity's.
        TaskControlManager.getInstance(this).onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        TaskControlManager.getInstance(this).onRestoreInstanceState(this, savedInstanceState);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the share SDK so that a share started from a task fragment
        // receives its callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    
}
