/*
 * Shows the home tab: current balance and total income from IncomeManager's in-memory snapshot, a
 * task-count menu, a banner, a list of entries kept by EntryManager under id "5", and a ranking
 * teaser. onCreateView inflates the layout, and onActivityCreated wires the views, fills in the
 * first values, registers a broadcast receiver and requests the rankings. The receiver then
 * updates only the views whose data a manager has announced, and onDestroyView unregisters it. A
 * swipe asks GeneralManager for income, guarded by isRefresh, which the income success or failure
 * broadcasts clear. Clicks open other activities or move the host's pager.
 */
package com.lf.mm.activity.content.View;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.SoftwareData;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.entry.helper.Banner;
import com.lf.entry.helper.CircleFlowIndicator;
import com.lf.mm.activity.content.IncomeDetailActivity;
import com.lf.mm.activity.content.InviteFriendActivity;
import com.lf.mm.activity.content.LockScreenActivity;
import com.lf.mm.activity.content.NewTaskListActivity;
import com.lf.mm.activity.content.RankingListActivity;
import com.lf.mm.activity.content.adapter.HomeEntryAdapter;
import com.lf.mm.control.GeneralManager;
import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.data.LGlobalConsts;
import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.money.bean.IncomeSnapshot;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.tool.MobclickOn;
import com.lf.mm.control.toplist.TopListManager;
import com.lf.mm.control.toplist.bean.ExchangeTopBean;
import com.lf.mm.control.toplist.bean.FriendTopBean;
import com.lf.mm.control.toplist.bean.IncomeTopBean;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.ScreenUser;
import com.lf.view.tools.activity.TabActivity;
import com.lf.view.tools.imagecache.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class HomeFragment extends Fragment implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	/**
	 * True from a swipe-triggered income request until its success or failure broadcast arrives,
	 * or the view goes, so repeated swipes send only one request.
	 */
	private boolean isRefresh;
	/**
	 * Id of the entry list that EntryManager loads and returns for this screen; the receiver
	 * compares the broadcast "id" extra with it, and onItemClick reads the same list.
	 */
	public static final String ENTRY_LIST__HOME_CONTENT_ID = "5";
	/**
	 * Label for the task menu, shown through Html.fromHtml; %s gets the count from taskNumChange,
	 * so a count of 7 puts "7" in the orange font before the grey text.
	 */
	private final String taskNumFormat = "<b>做任务</b>  <small><font color='#ff5000'>%s</font><font color='#b8b8b8'>个任务</font></small>";
	/**
	 * Fixed label for the invite menu, with no placeholder.
	 */
	private final String takeTeacherFormatOk = "<b>收徒弟</b>  <small><font color='#ff5000'>提成无限</font></small>";
	/**
	 * Ranking kind shown in the teaser: 0 exchange, 1 income, 2 friends. showTopList picks it at
	 * random, and onClick sends it as "show_type" so the opened list matches the teaser; it stays
	 * 0 until the first ranking success.
	 */
	int toplistType = 0;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Starts loading the list; an answer that comes later arrives as EntryManager's action
		// broadcast, while the get below returns whatever is held now.
		EntryManager.getInstance(App.mContext).load(ENTRY_LIST__HOME_CONTENT_ID);

		ListView content = (ListView) getView().findViewById(
				App.id("home_list_content"));
		// Added before setAdapter, so the ListView wraps the adapter in a HeaderViewListAdapter;
		// the receiver unwraps it, and onItemClick shifts positions by one for this header.
		content.addHeaderView(View.inflate(getContext(),
				App.layout("ssmm_layout_home_head"), null));
		ArrayList<Entry> entries = EntryManager.getInstance(App.mContext)
				.get(ENTRY_LIST__HOME_CONTENT_ID);

		HomeEntryAdapter adapter = new HomeEntryAdapter(getContext(), entries);
		content.setAdapter(adapter);
		content.setOnItemClickListener(this);

		((TextView) getView().findViewById(App.id("text_cur_balance")))
				.setText("--.--");
		((TextView) getView().findViewById(App.id("text_all_income")))
				.setText("--.--");
		((TextView) getView().findViewById(App.id("text_menu_task")))
				.setText(Html.fromHtml(String.format(taskNumFormat, 0)));

		// Every click target goes to onClick, which dispatches on the view id.
		getView().findViewById(App.id("layout_menu_task"))
				.setOnClickListener(this);
		getView().findViewById(App.id("layout_menu_invite"))
				.setOnClickListener(this);
		getView().findViewById(App.id("image_user_header"))
				.setOnClickListener(this);
		getView().findViewById(App.id("image_to_screensaver"))
				.setOnClickListener(this);
		getView().findViewById(App.id("layout_income"))
				.setOnClickListener(this);
		getView().findViewById(App.id("include_toplist"))
				.setOnClickListener(this);

		SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) getView()
				.findViewById(App.id("home_swipe"));
		// A swipe calls onRefresh.
		refreshLayout.setOnRefreshListener(this);

		((TextView) getView().findViewById(App.id("text_menu_take_teacher")))
				.setText(Html.fromHtml(takeTeacherFormatOk));

		Banner banner = (Banner) getView().findViewById(App.id("viewflow"));
		CircleFlowIndicator indic = (CircleFlowIndicator) getView()
				.findViewById(App.id("viewflowindic"));
		// Links the dot indicator to the banner's pages.
		banner.setFlowIndicator(indic);

		// 若打开锁屏，隐藏掉go按钮
		String ss_switch = SoftwareData.getMetaData(
				"screensaver_function_switch", getContext());
		// A switch that is absent, empty or "0" leaves the screensaver button visible; any other
		// value, such as "1", hides it.
		if (ss_switch == null || ss_switch.equals("")
				|| ss_switch.equals("0")) {

		} else {
			getView().findViewById(App.id("image_to_screensaver")).setVisibility(View.GONE);
		}

		// Reads the values held in memory, so the screen shows the last known figures before any
		// network refresh.
		IncomeSnapshot snapshot = IncomeManager.getInstance(getContext())
				.getMemorySnapshot();
		((TextView) getView().findViewById(App.id("text_cur_balance")))
				.setText(snapshot.getMoney());
		((TextView) getView().findViewById(App.id("text_all_income")))
				.setText(snapshot.getHistoryMoney());

		ScreenUser user = UserManager.getInstance(getContext()).getUser();
		CircleImageView imageHead = (CircleImageView) getView().findViewById(
				App.id("image_user_header"));
		// No user before the first login; the user refresh sets the head then.
		if (user != null) {
			// Loads the head image from the user's URL.
			imageHead.setImagePath(user.getUserHeadUrl());
		}

		// Computes the first task count from the lists TaskControlManager holds now.
		taskNumChange();

		// Each action added here has its own branch in mBroadcastReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction(LGlobalConsts.BROADCAST_INCOME_ADD);
		filter.addAction("com.lf.linghua.user.data.refresh");
		filter.addAction("om.lf.linghua.tasknumchange");
		filter.addAction("com.lf.linghua.income.data.refresh");
		filter.addAction("com.lf.linghua.income.data.refresh.fail");
		filter.addAction(TopListManager.INTENT_RANKLIST_DATA_SUCCESS);
		filter.addAction(TopListManager.INTENT_RANKLIST_DATA_FAIL);
		// EntryManager's own action announces that some entry list has loaded.
		filter.addAction(EntryManager.getInstance(App.mContext).getAction());
		// Registered here and unregistered in onDestroyView; every handler calls getView(), so the
		// view must exist while broadcasts can arrive.
		getContext().registerReceiver(mBroadcastReceiver, filter);

		// 请求排行榜
		TopListManager.getInstance(App.mContext).requestTopList();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with no parent; the fragment framework attaches the returned view to the
		// container.
		return View.inflate(getContext(), App.layout("ssmm_layout_home"), null);
	}

	/**
	 * Matches the action of each broadcast and refreshes only the views that depend on the data it
	 * names.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					LGlobalConsts.BROADCAST_INCOME_ADD)) {
				// Same snapshot read as in onActivityCreated, now holding the added income.
				IncomeSnapshot snapshot = IncomeManager.getInstance(getContext())
						.getMemorySnapshot();
				((TextView) getView().findViewById(
						App.id("text_cur_balance")))
						.setText(snapshot.getMoney());
				((TextView) getView().findViewById(
						App.id("text_all_income")))
						.setText(snapshot.getHistoryMoney());
			} else if (intent.getAction().equals(
					"com.lf.linghua.user.data.refresh")) {
				ScreenUser user = UserManager.getInstance(getContext())
						.getUser();
				CircleImageView imageHead = (CircleImageView) getView()
						.findViewById(App.id("image_user_header"));
				// The user was refreshed, so the head image follows the new URL.
				imageHead.setImagePath(user.getUserHeadUrl());
			} else if (intent.getAction().equals(
					"om.lf.linghua.tasknumchange")) {
				// Task lists changed, so the menu count is recomputed.
				taskNumChange();

			} else if (intent.getAction().equals(
					TopListManager.INTENT_RANKLIST_DATA_FAIL)) {
				// 排行榜请求失败时不做处理
			} else if (intent.getAction().equals(
					TopListManager.INTENT_RANKLIST_DATA_SUCCESS)) {
				// 显示toplist入口
				showTopList();
			} else if (intent.getAction().equals(
					"com.lf.linghua.income.data.refresh")) {
				// Clearing the flag lets the next swipe send a new request.
				isRefresh = false;
				SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) getView()
						.findViewById(App.id("home_swipe"));
				// Stops the spinner the swipe started.
				refreshLayout.setRefreshing(false);

				IncomeSnapshot snapshot = IncomeManager.getInstance(getContext())
						.getMemorySnapshot();
				((TextView) getView().findViewById(
						App.id("text_cur_balance")))
						.setText(snapshot.getMoney());
				((TextView) getView().findViewById(
						App.id("text_all_income")))
						.setText(snapshot.getHistoryMoney());
			} else if (intent.getAction().equals(
					"com.lf.linghua.income.data.refresh.fail")) {
				// Clears the flag on failure too, so a swipe can retry after the toast.
				isRefresh = false;
				((SwipeRefreshLayout) getView().findViewById(App.id("home_swipe"))).setRefreshing(false);
				Toast.makeText(getContext(), "数据获取失败", Toast.LENGTH_SHORT)
						.show();
			} else if (intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())) {
            	// Broadcasts for other entry ids are ignored.
            	String id = intent.getStringExtra("id");
            	if (ENTRY_LIST__HOME_CONTENT_ID.equals(id)) {
            		EntryManager.getInstance(App.mContext).get(ENTRY_LIST__HOME_CONTENT_ID);
            		ListView content = (ListView) getView().findViewById(App.id("home_list_content"));
            		// The list returns the header wrapper here, because a header view was added.
            		HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter)content.getAdapter();
            		HomeEntryAdapter adapter = (HomeEntryAdapter)headerAdapter.getWrappedAdapter();
            		// Makes the list redraw its rows from the adapter.
            		adapter.notifyDataSetChanged();
            	}
            }
		}

	};

	/**
	 * Counts the new-hand side tasks not yet done plus all main tasks, and writes the total into
	 * the task menu. A side task of type "1" counts as done when the user has a non-empty account,
	 * and one of type "2" when the invitation code is non-empty. Example: side tasks of types "1",
	 * "2" and "3", a user with an account but no code, and 5 main tasks give 3 - 1 + 5 = 7.
	 */
	public void taskNumChange() {
		int num = 0;
		List<MainTask> mainTasks = TaskControlManager.getInstance(
				getContext()).getTaskList();
		MainTask newhandTask = TaskControlManager.getInstance(getContext())
				.getNewHandTask();
		ScreenUser user = UserManager.getInstance(getContext()).getUser();
		if (newhandTask != null) {
			// Starts from every side task and subtracts those already done.
			num += newhandTask.getSideTasks().size();

			if (newhandTask != null) {
				for (SideTask sideTask : newhandTask.getSideTasks()) {
					String type = sideTask.getEntry().getIntent()
							.getStringExtra("type");
					if (type.equals("1")) {
						String phone = user.getAccount();
						if (phone != null && !phone.equals("")) {
							num--;
						}
					} else if (type.equals("2")) {
						String inviteCode = user.getInvitationCode();
						if (inviteCode != null && !inviteCode.equals("")) {
							num--;
						}
					}
				}
			}
		}
		if (mainTasks != null) {
			// A null main list adds nothing.
			num += mainTasks.size();
		}
		((TextView) getView().findViewById(App.id("text_menu_task")))
				.setText(Html.fromHtml(String.format(taskNumFormat, num)));
	}

	public void showTopList() {
		// Picks 0, 1 or 2 with equal chance, so each ranking success can show a different kind.
		toplistType = new Random().nextInt(3);
		showToplistInfo(toplistType);
		List<String> icons = getToplistUseIcon(toplistType);
		// With no usable icons the whole teaser is hidden.
		if (icons.size() > 0) {
			getView().findViewById(App.id("include_toplist")).setVisibility(
					View.VISIBLE);
			getView()
					.findViewById(App.id("include_toplist"))
					.setOnClickListener(this);
			LinearLayout iconLayout = (LinearLayout) getView().findViewById(
					App.id("show_use_images"));
			// Clears the icons of an earlier success so they don't stack.
			iconLayout.removeAllViews();
			// Converts 25dp and 3dp to pixels for the screen density; at density 2 icons are 50px
			// wide with 6px left margins.
			int iconSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 25, getContext()
							.getResources().getDisplayMetrics());
			int margin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 3, getContext().getResources()
							.getDisplayMetrics());

			CircleImageView ivIcon;
			LinearLayout.LayoutParams params;
			for (String icon : icons) {
				ivIcon = (CircleImageView) View.inflate(getContext(), App
						.layout("ssmm_include_layout_mainactivity_toplist_one_icon"),
						null);
				params = new LinearLayout.LayoutParams(iconSize, iconSize);
				params.leftMargin = margin;
				iconLayout.addView(ivIcon, params);
				// Sets the URL after the view is added, with the params above.
				ivIcon.setImagePath(icon);
			}
		} else {
			getView().findViewById(App.id("include_toplist")).setVisibility(
					View.GONE);
		}
	}

	private void showToplistInfo(int toplistType) {
		String info = "";
		// Text for each kind; any other value leaves the text empty.
		if (toplistType == 0) {
			info = "最近完成了兑换！";
		} else if (toplistType == 1) {
			info = "都赚疯了！";
		} else if (toplistType == 2) {
			info = "徒弟多的爆棚！";
		}

		TextView txtInfo = (TextView) getView().findViewById(
				App.id("toplist_info"));
		txtInfo.setText(info);
	}

	private List<String> getToplistUseIcon(int toplistType) {
		// Collects the icon of every bean in the chosen ranking, then filters them.
		List<String> allIconUrl = new ArrayList<String>();
		if (toplistType == 0) {
			List<ExchangeTopBean> list = TopListManager.getInstance(
					getContext()).geExchangeTopList();
			for (ExchangeTopBean bean : list) {
				allIconUrl.add(bean.getIcon());
			}
		} else if (toplistType == 1) {
			List<IncomeTopBean> list = TopListManager.getInstance(getContext())
					.geIncomeTopList();
			for (IncomeTopBean bean : list) {
				allIconUrl.add(bean.getIcon());
			}
		} else if (toplistType == 2) {
			List<FriendTopBean> list = TopListManager.getInstance(getContext())
					.geFriendTopList();
			for (FriendTopBean bean : list) {
				allIconUrl.add(bean.getIcon());
			}
		}
		return getToplistUseIconRandom4(allIconUrl);
	}

	/**
	 * 过滤无效的头像地址，超过4个时随机取4个不重复的
	 */
	private List<String> getToplistUseIconRandom4(List<String> list) {
		// Keeps non-blank URLs that end in .png or .jpg or sit on the qlogo hosts.
		List<String> youxiao = new ArrayList<String>();
		for (String item : list) {
			if (item == null || "".equals(item.trim())) {
				continue;
			}
			if (item.endsWith(".png") || item.endsWith(".jpg")
					|| item.contains("wx.qlogo.cn")
					|| item.contains("q.qlogo.cn")) {
				youxiao.add(item);
			}
		}

		int size = youxiao.size();
		// With more than 4 URLs, draws random distinct ones; with 4 or fewer the list is returned
		// as is, duplicates included.
		if (size > 4) {
			Random random = new Random();
			int index;
			// Counting distinct URLs lets the loop end when duplicates leave fewer than 4; five
			// copies of one URL give distinct 1 and a single result.
			int distinct = new HashSet<String>(youxiao).size();
			List<String> result = new ArrayList<String>();
			do {
				index = random.nextInt(size);
				String url = youxiao.get(index);

				if (!result.contains(url)) {
					result.add(url);
					// Results come in random order, not list order.
					if (result.size() == 4 || result.size() == distinct) {
						break;
					}
				}
			} while (true);
			youxiao = result;
		}

		return youxiao;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onActivityCreated.
		getContext().unregisterReceiver(mBroadcastReceiver);
		// The answer to a pending swipe no longer reaches this fragment.
		isRefresh = false;
	}

	@Override
	public void onClick(View v) {
		// Each branch matches a view registered in onActivityCreated.
		if (v.getId() == App.id("layout_menu_task")) {
			Intent i = new Intent(getContext(), NewTaskListActivity.class);
			getContext().startActivity(i);
		} else if (v.getId() == App.id("layout_menu_invite")) {
			Intent i = new Intent(getContext(), InviteFriendActivity.class);
			getContext().startActivity(i);
		} else if (v.getId() == App.id("layout_income")) {
			Intent i = new Intent(getContext(), IncomeDetailActivity.class);
			getContext().startActivity(i);
		} else if (v.getId() == App.id("image_user_header")) {
			((TabActivity) getActivity()).getViewPager().setCurrentItem(2);
		} else if (v.getId() == App.id("image_to_screensaver")) {
			// Refreshes the current task before the lock screen opens.
			TaskControlManager.getInstance(getContext()).refreshCurTask();

			Intent intent = new Intent(getContext(), LockScreenActivity.class);
			// Started with a new-task flag and no transition animation.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			getContext().startActivity(intent);
		} else if (v.getId() == App.id("include_toplist")) {
			Intent intent = new Intent(getContext(), RankingListActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Opens the ranking on the kind the teaser showed.
			intent.putExtra("show_type", toplistType);
			getContext().startActivity(intent);

			// 统计打开榜单
			MobclickOn.onEvent(getContext(),
					App.string("open_ranklist"));
		}
	}

	@Override
	public void onRefresh() {
		// Ignores swipes while a request is pending.
		if (!isRefresh) {
			isRefresh = true;
			GeneralManager.getInstance(getActivity()).doRequestIncome();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position,
			long id) {
		ArrayList<Entry> entries = EntryManager.getInstance(App.mContext).get(
				ENTRY_LIST__HOME_CONTENT_ID);
		// Position 0 is the header, so an entry sits at position - 1; position 1 opens entries[0],
		// and the header or positions past the list do nothing.
		if (entries.size() > position - 1 && position - 1 >= 0) {
			EntryManager.getInstance(App.mContext).goTo(getContext(),
					entries.get(position - 1));
		}
	}

}
