/*
 * Shows the information groups as a strip of tabs above a ViewPager that holds one list page per
 * group. Groups load asynchronously: the fragment registers for the manager's load-groups
 * broadcast and then asks for the groups. When the broadcast arrives it builds both adapters from
 * the same group list, so tab index and page index refer to the same group. After that, tab clicks
 * move the pager and page changes check the matching tab.
 */
package com.lf.moneylock.lockscreen.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lf.app.App;
import com.lf.moneylock.infomation.Information;
import com.lf.moneylock.infomation.InformationGroup;
import com.lf.moneylock.infomation.InformationManager;
import com.lf.moneylock.lockscreen.view.utils.DisallowInterceptTouchListener;
import com.lf.view.tools.DialogManager;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * 资讯页面
 */
@SuppressLint("UseSparseArrays")
public class InformationFragment extends Fragment implements AdapterView.OnItemClickListener, Comparator<Information>, ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private GridView mGroupGridView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root parameters are not tied to container.
        return inflater.inflate(App.layout("ml_layout_infomation"), null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView, since getView() returns the
        // inflated layout only after onCreateView has returned.
        mGroupGridView = (GridView) getView().findViewById(App.id("information_grid_group"));
        mGroupGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        mViewPager = (ViewPager) getView().findViewById(App.id("informaiton_viewpager"));
        mViewPager.addOnPageChangeListener(this);
        View scroll = getView().findViewById(App.id("information_scroll_group"));
        scroll.setOnTouchListener(new DisallowInterceptTouchListener());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(InformationManager.getInstance(getContext()).getLoadGroupsAction());
        // Registering before loadGroups is called ensures that the completion broadcast from that
        // load is not missed.
        getContext().registerReceiver(mBroadCastReceiver, intentFilter);
        //加载资讯分组
        InformationManager.getInstance(getContext()).loadGroups();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any dialog shown under the "wait" tag; the cast requires the host context to be
        // an Activity.
        DialogManager.getDialogManager().onCancel((Activity) getContext(), "wait");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration done in onActivityCreated.
        getContext().unregisterReceiver(mBroadCastReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Tab position maps directly to page position, because both adapters are built from the
        // same group list in the same order.
        mViewPager.setCurrentItem(position);
    }

    private BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (InformationManager.getInstance(InformationFragment.this.getContext()).getLoadGroupsAction().equals(action)) {
                ArrayList<InformationGroup> groups = InformationManager.getInstance(InformationFragment.this.getContext()).getGroups();
                // Each broadcast replaces both adapters with fresh ones and returns the selection
                // to the first group.
                mGroupGridView.setAdapter(new GroupAdapter(InformationFragment.this.getContext(),groups));
                mGroupGridView.setOnItemClickListener(InformationFragment.this);
                mGroupGridView.setSelection(0);
                mGroupGridView.setItemChecked(0, true);
                // The child fragment manager is used because the pages are fragments nested inside
                // this one.
                mViewPager.setAdapter(new InformationPagerAdapter(getChildFragmentManager(),groups));
                mViewPager.setOffscreenPageLimit(0);
                mViewPager.setCurrentItem(0);
            }
        }

    };


    @Override
    public int compare(Information lhs, Information rhs) {
        // Items outside the "task" group are ordered by mTime descending, as strings. A "task"
        // lhs, or any exception such as a null mTime, returns 1.
        try {
            if (!"task".equals(lhs.mInformationGroupId)) {
                return -lhs.mTime.compareTo(rhs.mTime);
            }
        } catch (Exception e) {
        }
        return 1;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab strip's checked item in step with swipes, the reverse of onItemClick.
        mGroupGridView.setItemChecked(position, true);
    }
}
