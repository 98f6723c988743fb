/*
 * Shows the exchange store's goods in a paged list whose footer serves as both a loading spinner
 * and a retry prompt. onCreateView builds the list, footer and fail view, and onActivityCreated
 * fills the adapter from the goods ExchangeManager already holds and registers a receiver.
 * Scrolling to the last row, or tapping the footer's retry text, asks ExchangeManager for the next
 * page, starting at the last known goods count. The result arrives only as a broadcast, which
 * merges the manager's goods into goodsList without duplicates and decides whether more pages
 * remain. mIsLoadingNext allows one page request in flight at a time.
 */
package com.lf.mm.activity.content.View.exchange;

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
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.controler.tools.NetWorkManager;
import com.lf.mm.activity.content.exchange.ExchangeDataDeal;
import com.lf.mm.activity.content.exchange.goods.detail.GoodsDetailActivity;
import com.lf.mm.control.exchange.ExchangeManager;
import com.lf.mm.control.exchange.bean.GoodsBean;
import com.lf.mm.view.tools.RequestFailView;
import com.lf.view.tools.WaitDialog;
import com.mobi.tool.R;

import java.util.ArrayList;
import java.util.List;

public class StoreFragment extends Fragment {
    public static final String TAG = "StoreFragment";

    private View mView;
    private ListView mStoreView;
    private View mFooterView;
    private View mFooterLoadView;
    private TextView mFooterErrView;
    private StoreAdapter mStoreAdapter;
    private RequestFailView mFailView;
    private WaitDialog mWaitDialog;
    private ViewStub mNogoods;
    private boolean isInitOver;

    // 加载下一页
    private boolean mIsLoadingNext;
    /**
     * Once a page adds fewer than mPageCount new goods, checkData turns this false, and from then
     * on loadNext does nothing.
     */
    private boolean mNeedLoadNext = true;
    /**
     * Offset sent with each page request, refreshed by checkPage just before the request.
     */
    private int mPageStart = 0;
    private int mPageCount = 36;
    /**
     * checkData subtracts this from the new goodsList size to learn how many goods the last page
     * added; it starts at 0, so the first broadcast compares the whole list against 0.
     */
    private int mLastDataCounts; // 上一次网络请求的数据相加
    /**
     * The adapter is given this list and holds it. It is only appended to, so notifyDataSetChanged
     * shows new rows without a new adapter.
     */
    private ArrayList<GoodsBean> goodsList;
    /**
     * Size of the manager's goods list at the last fill, used by checkPage as the next page's
     * start.
     */
    private int mTotalGoodsCount;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built here, but the adapter and receiver are only set up in
        // onActivityCreated through initData.
        this.initView();
        return this.mView;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        this.isInitOver = true;
        super.onActivityCreated(savedInstanceState);
        // The manager's goods are copied into a new list before initData reads them.
        initData(getContext(), new ArrayList<GoodsBean>(ExchangeManager.getInstance(App.mContext).getAllGoods()));
    }

    private void initView() {
        this.mWaitDialog = new WaitDialog(this.getActivity(), this.getActivity().getString(R.string(this.getActivity(), "exchange_mian_wait_message")),
            true, false);
        this.mView = LayoutInflater.from(this.getActivity()).inflate(R.layout(this.getActivity(), "ssmm_layout_exchange_store"), null);
        this.mStoreView = (ListView) this.mView.findViewById(R.id(this.getActivity(), "exchange_store_list"));

        this.addFooterView(this.mStoreView);
        this.mStoreView.setOnScrollListener(onScrollListener);
        this.mStoreView.setOnItemClickListener(onItemClickListener);

        this.mFailView = (RequestFailView) this.mView.findViewById(R.id(this.getActivity(), "exchange_store_fail"));
        this.mFailView.setVisibility(View.GONE);
        this.mFailView.setClickListener(clickListener);

        this.mNogoods = (ViewStub) this.mView.findViewById(R.id(this.getActivity(), "exchange_store_nogoods"));
    }

    public void initData(Context context, ArrayList<GoodsBean> goods) {
        // The count comes from the list as passed in, before ExchangeDataDeal runs, so the page
        // offset follows the manager's list rather than the rows shown.
        mTotalGoodsCount = goods.size();
        this.dealGoodsData(ExchangeDataDeal.dealGoodsData("3", goods));
        this.mStoreAdapter = new StoreAdapter(context, goodsList);
        this.mStoreView.setAdapter(this.mStoreAdapter);
        IntentFilter filter = new IntentFilter();
        // Both actions are handled by mBroadcastReceiver, until onDestroyView. Only these
        // broadcasts clear mIsLoadingNext after loadNextData sets it (and onDestroyView).
        filter.addAction("com.lf.get.allgoods.success");
        filter.addAction("com.lf.get.allgoods.fail");
        this.getContext().registerReceiver(this.mBroadcastReceiver, filter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override public void onReceive(final Context context, final Intent intent) {
            // The goods are read again from ExchangeManager rather than from the intent.
            if (intent.getAction().equals("com.lf.get.allgoods.success")) {
                if (mStoreAdapter != null) {
                    List<GoodsBean> list = ExchangeManager.getInstance(App.mContext).getAllGoods();
                    mTotalGoodsCount = list.size();
                    dealGoodsData(ExchangeDataDeal.dealGoodsData("3", list));
                    // Worked example: goodsList goes from 36 to 72 gives 72 - 36 = 36, which is
                    // not under 36, so paging goes on; 72 to 90 gives 18, so the footer is removed
                    // and paging stops.
                    checkData(goodsList.size());
                    mStoreAdapter.notifyDataSetChanged();
                    mIsLoadingNext = false;
                }

            } else if (intent.getAction().equals("com.lf.get.allgoods.fail")) {
                // The retry text is shown and the flag is cleared, so tapping it can request the
                // page again.
                showFooterViewErr();
                mIsLoadingNext = false;
            }
        }
    };

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            // getCount includes the footer row, so this fires when scrolling stops or starts with
            // the footer position on screen.
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                loadNext();
            }
        }

        @Override public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
            final int totalItemCount) {

        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
            // No header rows are added, so position indexes mStoreAdapter directly.
            intent.putExtra("good_key", mStoreAdapter.getItem(position).getmId());
            startActivity(intent);
        }
    };

    public void loadNext() {
        if (!mIsLoadingNext && mNeedLoadNext) {
            // 判断网络是否连接
            if (NetWorkManager.getInstance(getActivity()).isConnect()) {
                loadNextData();
            } else {
                // With no connection no request is sent and the flags stay unchanged, so tapping
                // the retry text tries again.
                showFooterViewErr();
            }
        }
    }

    private void loadNextData() {
        showFooterViewLoad();
        // The flag is set before the request, so another scroll event cannot send a second one
        // while this one is pending.
        this.mIsLoadingNext = true;
        checkPage();
        ExchangeManager.getInstance(App.mContext).requestGetAllExchangeBean(mPageStart, mPageCount);
    }

    private void checkPage() {
        // For example, if the manager held 36 goods, the next request asks for 36 goods starting
        // at 36.
        this.mPageStart = mTotalGoodsCount;
    }

    protected void checkData(int size) {
        if (size - mLastDataCounts < mPageCount) {
            this.mStoreView.removeFooterView(this.mFooterView);
            this.mNeedLoadNext = false;
        }
        mLastDataCounts = size;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override public void onClick(final View v) {
            loadNext();
        }
    };

    private void addFooterView(final ListView listView) {
        if (this.mFooterView == null) {
            this.mFooterView = LayoutInflater.from(this.getActivity())
                .inflate(R.layout(this.getActivity(), "layout_footerview"), null);

            this.mFooterLoadView = this.mFooterView.findViewById(R.id(this.getActivity(), "footview_layout_loading"));
            this.mFooterErrView = (TextView) this.mFooterView.findViewById(R.id(this.getActivity(), "footview_load_fail"));
            // Tapping the error text goes back through loadNext and its guards.
            this.mFooterErrView.setOnClickListener(onClickListener);
        }
        // initView adds the footer before initData calls setAdapter, which older ListView versions
        // require. It is no goods row, so it takes no item clicks (its retry text has its own).
        listView.addFooterView(this.mFooterView, null, false);
        // The footer stays hidden until a load or an error shows it.
        this.mFooterView.setVisibility(View.GONE);
    }
    private void showNogoodsView() {
        this.mNogoods.setVisibility(View.VISIBLE);
    }
    private void showFooterViewLoad() {
        this.mFooterView.setVisibility(View.VISIBLE);
        this.mFooterLoadView.setVisibility(View.VISIBLE);
        this.mFooterErrView.setVisibility(View.GONE);
    }

    private void showFooterViewErr() {
        this.mFooterView.setVisibility(View.VISIBLE);
        this.mFooterErrView.setVisibility(View.VISIBLE);
        this.mFooterLoadView.setVisibility(View.GONE);
    }

    private void hideFooterView() {
        this.mFooterView.setVisibility(View.GONE);
    }

    private void dealGoodsData(final List<GoodsBean> goods) {
        if (goodsList== null) {
            goodsList = new ArrayList<>();
        }
        for (GoodsBean goodsBean : goods) {
            // This uses GoodsBean's equals, so goods that are already listed are skipped when an
            // overlapping list is merged.
            if (!goodsList.contains(goodsBean)) {
                goodsList.add(goodsBean);
            }
        }
    }

    RequestFailView.ClickListener clickListener = new RequestFailView.ClickListener() {
        @Override public void refreshDatas() {
            // Retry here only hides the fail view and sends no request.
            StoreFragment.this.mFailView.setVisibility(View.GONE);
        }
    };

    /**
     * initData registers the receiver again for each new view, so it goes with the view. A page in
     * flight no longer reports back, so the next view may ask again.
     */
    @Override public void onDestroyView() {
        this.getContext().unregisterReceiver(this.mBroadcastReceiver);
        this.mIsLoadingNext = false;
        super.onDestroyView();
    }
}
