/*
 * Shows a week of income per day, with a gallery of day tabs on top and the selected day's income
 * records below it. initData and pull-to-refresh both ask IncomeManager for the last week. On
 * success perfectList pads the days to seven, they go into the gallery, and one day is selected;
 * the selection listener then fills the list. The last day, which is today after padding, also
 * lists tasks whose income still has to be submitted. A failure shows the retry view and an empty
 * answer shows the no-data view; either one makes onResume load again.
 */
package com.lf.mm.activity.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.mm.activity.content.adapter.IncomeDetailListAdapter;
import com.lf.mm.activity.content.adapter.IncomeDetailMenuAdapter;
import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.TaskStatusBean;
import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.money.bean.IncomeDayDetail;
import com.lf.mm.control.money.bean.IncomeDetail;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.view.tools.AutoListView;
import com.lf.mm.view.tools.MenuGallery;
import com.lf.mm.view.tools.RequestFailView;
import com.lf.mm.view.tools.RequestFailView.ClickListener;
import com.lf.view.tools.WaitDialog;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 我的赚钱的明细
 */
public class IncomeDetailActivity extends Activity {
    private Context mContext;
    private View mLastSelectedView;//记录上一个选中的item，单击时恢复其样式
    private MenuGallery mMenuGallery;
    private IncomeDetailMenuAdapter mAdapter;
    private RequestFailView mFailView;
    private View mNoDataView;
    private AutoListView mList;
    private List<IncomeDayDetail> mDayList;
    private WaitDialog mWaitDialog;
    /**
     * Gallery position selected last; it stays -1 until a day has been selected, and after that a
     * refresh reselects this position instead of jumping to today.
     */
    private int mCurDayIndex = -1;
    /**
     * Cleared in onDestroy; the request callbacks check it and do nothing once the activity is
     * gone, since they may arrive after that.
     */
    private boolean isAlive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout(this, "ssmm_activity_income_detail"));
        mContext = this;
        init();
        initData();
    }

    /**
     * 重写onResume()方法，保证在重新进入到该页面时也会按照条件把数据请求下来
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloads on return only when no request is showing its wait dialog and the last load
        // ended in failure or no data, so a page that loaded successfully is not fetched again.
        if (!mWaitDialog.getShowStatus() && (mFailView.getVisibility() == View.VISIBLE || mNoDataView.getVisibility() == View.VISIBLE)) {
            initData();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Must run before initData, which shows the mWaitDialog created here and fills the views found
     * here.
     */
    private void init() {


        // 右角的点击事件
        View chart = findViewById(App.id("titlebar_btn_right"));
        chart.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, IncomeDetailChartActivity.class);
                mContext.startActivity(i);
            }
        });
        mMenuGallery = (MenuGallery) findViewById(R.id(mContext, "layout_gallery"));
        mMenuGallery.setUnselectedAlpha(1f);
        mMenuGallery.setSpacing(0);
        mFailView = (RequestFailView) findViewById(R.id(this, "ssmm_income_detail_layout_fail"));
        mFailView.setClickListener(new ClickListener() {
            @Override
            public void refreshDatas() {
                initData();
            }
        });
        mNoDataView = findViewById(R.id(this, "ssmm_income_detail_layout_nodata"));
        mList = (AutoListView) findViewById(R.id(mContext, "layout_list"));
        // Only pull-to-refresh loads data; the load-more listener set below has an empty body.
        mList.setLoadEnable(false);
        initListViewLoadData();
        // Created here so it exists before any load; each request calls onShow before it starts
        // and onCancle when its callback arrives.
        mWaitDialog = new WaitDialog(this, "数据加载中...", true, true);
        // A tap on the gallery restores the unselected colours of the previously highlighted item;
        // onItemSelected then highlights the new one.
        mMenuGallery.SetOnSingleTapUpListener(new MenuGallery.SingleTapUpListener() {

            @Override
            public void onSingleTapUp() {
                if (mLastSelectedView != null) {
                    RelativeLayout layout = (RelativeLayout) mLastSelectedView.findViewById(R.id(mContext, "item_layout"));
                    layout.setBackgroundResource(R.color(mContext, "ssmm_color_layout_1"));
                    TextView tv = (TextView) mLastSelectedView.findViewById(R.id(mContext, "item_text"));
                    tv.setTextColor(mContext.getResources().getColor(R.color(mContext, "ssmm_color_text_5")));
                }

            }
        });
        mMenuGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View mView, int position,
                                       long id) {

                // Highlights the newly selected item and remembers it, so the next tap can undo
                // this styling.
                RelativeLayout layout = (RelativeLayout) mView.findViewById(R.id(mContext, "item_layout"));
                layout.setBackgroundResource(R.color(mContext, "ssmm_color_layout_5"));
                TextView tv = (TextView) mView.findViewById(R.id(mContext, "item_text"));
                tv.setTextColor(mContext.getResources().getColor(R.color(mContext, "ssmm_color_text_1")));
                mLastSelectedView = mView;
                mCurDayIndex = position;
                // The last position is the newest day, which is today after perfectList, and only
                // that day also lists tasks whose income has not been submitted yet.
                if (mDayList != null && mDayList.size() > 0 && position == mDayList.size() - 1) {
                    List<TaskStatusBean> list = TaskControlManager.getInstance(mContext).getNeedSubmitIncomeTask();
                    // The day's records are copied into a new list so that the pending entries are
                    // not added to the day's own data list.
                    List<IncomeDetail> incomeDetaillist = new ArrayList<IncomeDetail>();
                    for (IncomeDetail bean : mDayList.get(position).getDataList()) {
                        incomeDetaillist.add(bean);
                    }
                    for (TaskStatusBean bean : list) {
                        IncomeDetail detail = new IncomeDetail();
                        detail.setIsIncomeNeedSubmit(true);
                        detail.setTypeId(bean.getmTaskType());
                        detail.setIconUrl(bean.getmIconUrl());
                        // The task income is held as a string; a value that is not a number makes
                        // parseDouble throw NumberFormatException.
                        detail.setValue(Double.parseDouble(bean.getmTaskIncome()));
                        SideTask sideTask = new SideTask();
                        sideTask.setTitle(bean.getmTaskName());
                        sideTask.setTaskTypeId(bean.getmTaskType());
                        sideTask.setMainId(bean.getmMainTaskId());
                        detail.setSideTask(sideTask);
                        incomeDetaillist.add(detail);
                    }
                    IncomeDetailListAdapter listAdapter = new IncomeDetailListAdapter(mContext, incomeDetaillist);
                    mList.setAdapter(listAdapter);
                    return;
                }
                // Any other day shows only its own records.
                IncomeDetailListAdapter listAdapter = new IncomeDetailListAdapter(mContext, mDayList.get(position).getDataList());
                mList.setAdapter(listAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> listview) {

            }
        });

    }

    /**
     * 实现Listview刷新时重新请求数据
     */
    private void initListViewLoadData() {
        mList.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWaitDialog.onShow();
                IncomeManager.getInstance(mContext).requestIncomeDetailOneWeek(new DataResponse<List<IncomeDayDetail>>() {

                    @Override
                    public void onErr(int status, String err) {
                        if (!isAlive) {
                            return;
                        }
                        mWaitDialog.onCancle();
                        mList.onRefreshComplete();
                        Toast.makeText(mContext, err, Toast.LENGTH_SHORT).show();
                        mFailView.setVisibility(View.VISIBLE);
                        mNoDataView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(List<IncomeDayDetail> dayDetails) {
                        if (!isAlive) {
                            return;
                        }
                        mFailView.setVisibility(View.GONE);
                        if (dayDetails == null || dayDetails.size() == 0) {
                            mNoDataView.setVisibility(View.VISIBLE);
                            mDayList = dayDetails;
                            // The gallery drops the days of an earlier load, which mDayList no
                            // longer holds.
                            mMenuGallery.setAdapter(new IncomeDetailMenuAdapter(mContext, new ArrayList<IncomeDayDetail>()));
                        } else {
                            // The raw result is handed to IncomeManager before perfectList pads
                            // that same list in place.
                            IncomeManager.getInstance(IncomeDetailActivity.this).setIncomeDayDetailList(dayDetails);
                            mDayList = perfectList(dayDetails);
                            mNoDataView.setVisibility(View.GONE);
                            // Rebuilt on every refresh: the new adapter makes the selection below
                            // fire again, so the list shows the reloaded records.
                            mAdapter = new IncomeDetailMenuAdapter(mContext, mDayList);
                            mMenuGallery.setAdapter(mAdapter);
                            mMenuGallery.invalidate();
                            // Keeps the user's chosen day across a refresh; before any selection
                            // it picks the last, newest day.
                            if (mCurDayIndex == -1) {
                                mMenuGallery.setSelection(mDayList.size() - 1);
                            } else {
                                mMenuGallery.setSelection(mCurDayIndex);
                            }

                            mMenuGallery.setScrollContainer(false);
                        }
                        mWaitDialog.onCancle();
                        mList.onRefreshComplete();
                    }
                });
            }
        });


        mList.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {

            }
        });
    }

    /**
     * 数据初始化
     */
    private void initData() {
        // Full load used by onCreate, onResume and the retry view; unlike a refresh, it always
        // selects the last day.
        mWaitDialog.onShow();
        IncomeManager.getInstance(mContext).requestIncomeDetailOneWeek(new DataResponse<List<IncomeDayDetail>>() {

            @Override
            public void onErr(int status, String err) {
                if (!isAlive) {
                    return;
                }
                mWaitDialog.onCancle();
                mList.onRefreshComplete();
                Toast.makeText(mContext, err, Toast.LENGTH_SHORT).show();
                mFailView.setVisibility(View.VISIBLE);
                mNoDataView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(List<IncomeDayDetail> dayDetails) {
                if (!isAlive) {
                    return;
                }
                mFailView.setVisibility(View.GONE);
                if (dayDetails == null || dayDetails.size() == 0) {
                    mNoDataView.setVisibility(View.VISIBLE);
                    mDayList = dayDetails;
                    // The gallery drops the days of an earlier load, which mDayList no longer
                    // holds.
                    mMenuGallery.setAdapter(new IncomeDetailMenuAdapter(mContext, new ArrayList<IncomeDayDetail>()));
                } else {
                    IncomeManager.getInstance(IncomeDetailActivity.this).setIncomeDayDetailList(dayDetails);
                    mDayList = perfectList(dayDetails);

                    mNoDataView.setVisibility(View.GONE);
                    mAdapter = new IncomeDetailMenuAdapter(mContext, mDayList);
                    mMenuGallery.setAdapter(mAdapter);
                    mMenuGallery.invalidate();
                    mMenuGallery.setSelection(mDayList.size() - 1);
                    mMenuGallery.setScrollContainer(false);
                }
                mWaitDialog.onCancle();
                mList.onRefreshComplete();
            }
        });
    }

    /**
     * 完善7天数据列表
     */
    private List<IncomeDayDetail> perfectList(List<IncomeDayDetail> list) {
        // Pads a list sorted oldest to newest so that it holds each of the last seven days, today
        // included, and returns the same list after changing it in place. For each target day,
        // newest first, it walks back from the end over at most seven entries. An older entry gets
        // a filler inserted right after it, an equal date means the day already exists, and if
        // every scanned entry is newer the filler goes to the front. Filler beans carry only the
        // MM/dd label and the date.
        for (int i = 0; i < 7; i++) {
            //我们期望的日期
            Calendar calender = Calendar.getInstance();
            calender.add(Calendar.DATE, -i);
            long dayTime = calender.getTimeInMillis();
            // Zero-padded yyyy/MM/dd strings sort in the same order as the dates, so compareTo
            // below orders days by calendar date.
            String time = new SimpleDateFormat("yyyy/MM/dd").format(new Date(dayTime));
            IncomeDayDetail insertedBean = null;
            boolean found = false;
            int addIndex = 0;
            // j counts from the end of the list, so list.get(size - j - 1) visits the entries
            // newest first.
            for (int j = 0; j < list.size() && j < 7; j++) {
                long existDetailTime = list.get(list.size() - j - 1).getIncomeDate();
                //判断当前list里面的时间应该在哪个位置
                String existTime = new SimpleDateFormat("yyyy/MM/dd").format(new Date(existDetailTime));
                //如果小于我们本地的时间则在它前面插入本地的数据
                if (existTime.compareTo(time) < 0) {
                    insertedBean = new IncomeDayDetail();
                    insertedBean.setTime(time.substring(time.indexOf("/") + 1));
                    insertedBean.setIncomeDate(dayTime);
                    // For example, with [today-3, today] and target today-1: the scan passes
                    // today, meets today-3 at j=1, and inserts at 2-1=1, giving [today-3, today-1,
                    // today].
                    list.add(list.size() - j, insertedBean);
                    break;
                }
                //如果等于我们本地的时间，则break;
                if (existTime.compareTo(time) == 0) {
                    found = true;
                    break;
                }
                // addIndex is set only when the first entry is reached, where size - j - 1 is 0,
                // so the fallback insert below puts a day older than every scanned entry at the
                // front.
                if (addIndex == 0 && j == list.size() - 1) {
                    addIndex = list.size() - j - 1;
                }
            }
            if (insertedBean == null && !found) {
                IncomeDayDetail detail = new IncomeDayDetail();
                detail.setTime(time.substring(time.indexOf("/") + 1));
                detail.setIncomeDate(dayTime);
                list.add(addIndex, detail);

            }
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        isAlive = false;
        super.onDestroy();
    }

}
