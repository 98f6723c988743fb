/*
 * Backs a ViewPager with a fixed list of prebuilt page views. Pages 0, 1 and 2 each hold a
 * ListView bound to the exchange, income and popularity adapters. Those adapters wrap lists owned
 * by this pager, and the setters refill the lists in place so adapters built earlier see the new
 * rows. getItemPosition returns POSITION_NONE, so notifyDataSetChanged on the pager rebuilds every
 * page and re-checks the network and failure view. When the device is offline and all three lists
 * are empty, a page shows a failure view whose refresh sends message 1 to the caller's handler.
 * Row clicks from any page are forwarded to one IOnItemClickPerPager.
 */
package com.lf.mm.activity.content.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lf.controler.tools.NetWorkManager;
import com.lf.mm.control.toplist.bean.ExchangeTopBean;
import com.lf.mm.control.toplist.bean.FriendTopBean;
import com.lf.mm.control.toplist.bean.IncomeTopBean;
import com.lf.mm.view.tools.RequestFailView;
import com.mobi.tool.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜的适配器
 */
public class RankListPagerAdapter extends PagerAdapter {
    /**
     * The page views, indexed by page position. Their count sets the page count. Pages past index
     * 2 get no list adapter.
     */
    private List<? extends View> contentList;
    /**
     * Each adapter is built lazily the first time its page is instantiated and then kept.
     */
    private RankListExchangeAdapter exchangeAdapter;
    private RankListIncomeAdapter incomeAdapter;
    private RankListPopularAdapter popularAdapter;
    private IOnItemClickPerPager onItemClickPerPager;

    private Context context;
    private Handler handler;

    /**
     * These lists are created once and never replaced, only cleared and refilled, so the adapters
     * keep referring to them.
     */
    private List<ExchangeTopBean> exchangeTopList;
    private List<IncomeTopBean> incomeTopList;
    private List<FriendTopBean> friendTopList;

    public RankListPagerAdapter(Context context, List<? extends View> contentList, Handler handler) {
        super();
        this.contentList = contentList;
        this.context = context;
        this.handler = handler;
        this.exchangeTopList = new ArrayList<ExchangeTopBean>();
        this.incomeTopList = new ArrayList<IncomeTopBean>();
        this.friendTopList = new ArrayList<FriendTopBean>();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and re-instantiate all pages on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return contentList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the page view itself as the key, so identity is enough.
        return view == obj;
    }

    /**
     * Only detaches the view. The same view object is added again when the page comes back.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(contentList.get(position));

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final View view = contentList.get(position);
        // Every page layout must contain a ListView and a RequestFailView with these ids, or the
        // casts and calls below fail.
        ListView listView = (ListView) view.findViewById(R.id(context, "layout_list"));
        RequestFailView requestFailView = (RequestFailView) view.findViewById(R.id(context, "ssmm_income_detail_layout_fail"));

        // 加载失败，能刷新
        if (!NetWorkManager.getInstance(context).isConnect()
                && exchangeTopList.size() == 0
                && incomeTopList.size() == 0
                && friendTopList.size() == 0) {

            // The failure view shows only when the device is offline and all three lists are
            // empty. If any list holds data, every page shows its list even offline.
            requestFailView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            requestFailView.setClickListener(new RequestFailView.ClickListener() {
                @Override
                public void refreshDatas() {
                    // The refresh click only posts message 1. What the handler does with it is up
                    // to the caller.
                    handler.sendEmptyMessage(1);
                }
            });
        } else {
            listView.setVisibility(View.VISIBLE);
            requestFailView.setVisibility(View.GONE);

            if (position == 0) {
                // The adapter is reused across rebuilds, so it keeps wrapping the same exchange
                // list.
                if (exchangeAdapter == null) {
                    exchangeAdapter = new RankListExchangeAdapter(context, 0, exchangeTopList);
                }

                // The inner position is the row index and shadows the page index. The listener
                // reads onItemClickPerPager when the click happens, so a listener set later still
                // gets the page view, the clicked row and that row's bean.
                AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View innerView, int position, long id) {
                        if (onItemClickPerPager != null) {
                            onItemClickPerPager.onItemClick(view, innerView, exchangeAdapter.getItem(position));
                        }
                    }
                };

                listView.setOnItemClickListener(onItemClickListener);
                listView.setAdapter(exchangeAdapter);

            } else if (position == 1) {
                if (incomeAdapter == null) {
                    incomeAdapter = new RankListIncomeAdapter(context, 0, incomeTopList);
                }

                AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View innerView, int position, long id) {
                        if (onItemClickPerPager != null) {
                            onItemClickPerPager.onItemClick(view, innerView, incomeAdapter.getItem(position));
                        }
                    }
                };

                listView.setOnItemClickListener(onItemClickListener);
                listView.setAdapter(incomeAdapter);
            } else if (position == 2) {
                if (popularAdapter == null) {
                    popularAdapter = new RankListPopularAdapter(context, 0, friendTopList);
                }

                AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View innerView, int position, long id) {
                        if (onItemClickPerPager != null) {
                            onItemClickPerPager.onItemClick(view, innerView, popularAdapter.getItem(position));
                        }
                    }
                };

                listView.setOnItemClickListener(onItemClickListener);
                listView.setAdapter(popularAdapter);
            }
        }

        ((ViewPager) container).addView(view);
        // Returns the same object that was added, which matches the identity check in
        // isViewFromObject.
        return contentList.get(position);
    }

    /**
     * Replaces the contents in place and notifies nothing. The rows appear once the list or the
     * pager is refreshed. A null argument makes addAll throw.
     */
    public void setExchangeTopList(List<ExchangeTopBean> exchangeTops) {
        this.exchangeTopList.clear();
        this.exchangeTopList.addAll(exchangeTops);
    }

    public void setIncomeTopList(List<IncomeTopBean> incomeTops) {
        this.incomeTopList.clear();
        this.incomeTopList.addAll(incomeTops);
    }

    public void setFriendTopList(List<FriendTopBean> friendTops) {
        this.friendTopList.clear();
        this.friendTopList.addAll(friendTops);
    }

    public IOnItemClickPerPager getOnItemClickPerPager() {
        return onItemClickPerPager;
    }

    public void setOnItemClickPerPager(IOnItemClickPerPager onItemClickPerPager) {
        this.onItemClickPerPager = onItemClickPerPager;
    }

    /**
     * Returns the live internal list, so changes made by a caller reach the adapter directly.
     */
    public List<ExchangeTopBean> getExchangeTopList() {
        return exchangeTopList;
    }

    public List<IncomeTopBean> getIncomeTopList() {
        return incomeTopList;
    }

    public List<FriendTopBean> getFriendTopList() {
        return friendTopList;
    }

    public void release() {

    }

    /**
     * fromView is the page view and clickView is the clicked row. object is an ExchangeTopBean,
     * IncomeTopBean or FriendTopBean, depending on the page.
     */
    public interface IOnItemClickPerPager {
        void onItemClick(View fromView, View clickView, Object object);
    }
}
