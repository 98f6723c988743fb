/*
 * Shows one group's information items in a pull-to-refresh list. The group id comes from the
 * fragment arguments. A pull calls refreshInformation, and the adapter's onLoad callback asks for
 * more with loadInformation. Both results come back as the manager's load-information broadcast.
 * Broadcasts for other groups are ignored. On success, the local copy of the group's list is
 * refilled and the adapter is notified; on failure, the adapter's load type is set to 3. Tapping
 * an item opens it through the manager and records a click event under the group's name.
 */
package com.lf.moneylock.lockscreen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lf.app.App;
import com.lf.moneylock.infomation.Information;
import com.lf.moneylock.infomation.InformationGroup;
import com.lf.moneylock.infomation.InformationManager;
import com.lf.moneylock.infomation.InformationPlatformInterface;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.FenYeAdapter;
import com.lf.view.tools.swiperefresh.OnPullRefreshListener;
import com.lf.view.tools.swiperefresh.SuperSwipeRefreshLayout;

import java.util.ArrayList;

public class InformationListFragment extends Fragment implements
		OnPullRefreshListener, AdapterView.OnItemClickListener, FenYeAdapter.OnLoadListener {
	private String mGroupId;
	private ArrayList<Information> mInformations;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(App.layout("ml_layout_item_information_list"), null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// InformationPagerAdapter supplies "group_id"; without arguments, getArguments() returns
		// null and this line throws.
		mGroupId = getArguments().getString("group_id");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(InformationManager.getInstance(getContext())
				.getLoadInformationAction());
		// Every page fragment registers its own receiver, so each one gets every load broadcast
		// and filters by group id in onReceive.
		getContext().registerReceiver(mBroadCastReceiver, intentFilter);
		// The layout's root view must itself be the SuperSwipeRefreshLayout, since getView() is
		// cast to it directly.
		SuperSwipeRefreshLayout mSuperSwipeRefreshLayout = (SuperSwipeRefreshLayout) getView();
		mSuperSwipeRefreshLayout.setOnPullRefreshListener(this);
		ListView mListView = (ListView) getView().findViewById(
				App.id("informaiton_list_information"));
		// The adapter gets its own copy of the group's list, refilled in the receiver right before
		// it is notified, so no layout sees the list change unannounced.
		mInformations = new ArrayList<Information>(InformationManager.getInstance(
				App.mContext).getInformation(mGroupId));
		Information1Adapter mInformation1Adapter = new Information1Adapter(
				App.mContext, mInformations);
		mListView.setAdapter(mInformation1Adapter);
		mInformation1Adapter.setOnLoadListener(this);
		mInformation1Adapter.setOnItemClickListener(this);
	}

	@Override
	public void onRefresh() {
		InformationManager.getInstance(getContext())
				.refreshInformation(mGroupId);
		ListView mListView = (ListView) getView().findViewById(
				App.id("informaiton_list_information"));
		Information1Adapter mInformation1Adapter = (Information1Adapter) mListView
				.getAdapter();
		// Load type 1 is set when a refresh starts; the receiver sets 3 when a load fails.
		mInformation1Adapter.setLoadType(1);
	}

	@Override
	public void onPullDistance(int distance) {

	}

	@Override
	public void onPullEnable(boolean enable) {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		ListView mListView = (ListView) getView().findViewById(
				App.id("informaiton_list_information"));
		Information1Adapter mInformation1Adapter = (Information1Adapter) mListView
				.getAdapter();
		// The item is read from the adapter, so position refers to the same list the user sees.
		Information information = mInformation1Adapter.getItem(position);
		InformationManager.getInstance(getContext()).show(information,
				getActivity());
		ArrayList<InformationGroup> groups = InformationManager
				.getInstance(getContext()).getGroups();
		// The event is logged with the name of the first group whose id matches; no event is
		// recorded when no group matches.
		for (InformationGroup informationGroup : groups) {
			if (informationGroup != null
					&& mGroupId.equals(informationGroup.mId)) {
				DataCollect.getInstance(App.mContext).onceEvent(
						getActivity(), "click_information",
						informationGroup.getName());
				break;
			}
		}
	}

	@Override
	public void onLoad() {
		// Called by the adapter when it wants the next page of this group.
		InformationManager.getInstance(getContext()).loadInformation(mGroupId);
	}

	private BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (InformationManager.getInstance(getContext())
					.getLoadInformationAction().equals(action)) {
				String groupId = intent
						.getStringExtra("group");
				// Only broadcasts for this fragment's own group are handled; both ids must be
				// non-null.
				if (groupId != null && mGroupId != null
						&& groupId.equals(mGroupId)) {
					SuperSwipeRefreshLayout mSuperSwipeRefreshLayout = (SuperSwipeRefreshLayout) getView();
					mSuperSwipeRefreshLayout.setRefreshing(false);
					ListView listView = (ListView) getView().findViewById(
							App.id("informaiton_list_information"));
					Information1Adapter information1Adapter = (Information1Adapter) listView
							.getAdapter();
					// A missing "status" extra reads as 1, which is then compared with
					// STATUS_SUCCESS.
					int status = intent.getIntExtra(
							"status",
							1);
					if (status == InformationPlatformInterface.InformationLoadListener.STATUS_SUCCESS) {
						// The list is refilled in place, because the adapter holds this same
						// instance.
						mInformations.clear();
						mInformations.addAll(InformationManager.getInstance(getContext())
								.getInformation(mGroupId));
                        information1Adapter.notifyDataSetChanged();
                    } else {
						information1Adapter
								.setLoadType(3);
					}
				}
			}
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration done in onActivityCreated.
		getContext().unregisterReceiver(mBroadCastReceiver);
	}
}
