/*
 * Shows the balance and the goods-exchange tabs, building one tab per kind of goods after the
 * goods list has loaded. onActivityCreated hides the tab pager and shows the balance from
 * IncomeManager's memory snapshot. It then registers the receiver, starts GeneralManager's goods
 * request and puts the load view into status 0. The receiver refreshes the balance on income
 * broadcasts. On goods success it sets status 2 and adds the pages; on failure it sets status 1.
 * Tapping the failed view calls onClick, which asks for the goods again. The receiver must stay
 * registered only between onActivityCreated and onDestroyView, because it reads getView().
 */
package com.lf.mm.activity.content.View;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.mm.activity.content.View.exchange.AliPayFragment;
import com.lf.mm.activity.content.View.exchange.QQFragment;
import com.lf.mm.activity.content.View.exchange.StoreFragment;
import com.lf.mm.activity.content.View.exchange.TelChargeFragment;
import com.lf.mm.activity.content.exchange.ExchangeHistory;
import com.lf.mm.control.GeneralManager;
import com.lf.mm.control.data.LGlobalConsts;
import com.lf.mm.control.exchange.ExchangeManager;
import com.lf.mm.control.exchange.bean.GoodsBean;
import com.lf.mm.control.money.IncomeManager;
import com.lf.view.tools.LoadHelpView;

import java.util.ArrayList;
import java.util.List;

/**
 * 物品兑换界面
 */

public class ExchangeFragment extends MyTabFragment implements View.OnClickListener{


    /**
     * Keeps the balance text and the tab pages in step with income and goods-loading broadcasts.
     * It is registered in onActivityCreated and unregistered in onDestroyView.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both income actions do the same thing: they reread the balance from the memory
            // snapshot instead of using any data carried by the intent.
            if (intent.getAction().equals(LGlobalConsts.BROADCAST_INCOME_ADD) ||
                    intent.getAction().equals("com.lf.linghua.income.data.refresh")) {
                String currentMoney = IncomeManager.getInstance(getContext()).getMemorySnapshot().getMoney();
                ((TextView)getView().findViewById(App.id("include_mainactivity_exchange_text_value")))
                        .setText(currentMoney);
            }else if (intent.getAction().equals("com.lf.get.allgoods.success")){
                ((LoadHelpView)getView().findViewById(App.id("exchange_fail"))).
                        setLoadingStatus(2);

                // Tracks which goods types already have a tab, so only the first goods of each
                // type gets a page. For example, types 5, 5, 6 give two tabs: phone credit, using
                // the first type-5 goods id, and Alipay.
                List<String> tags = new ArrayList<String>();

                List<GoodsBean> list = ExchangeManager.getInstance(App.mContext).getAllGoods();
                // Tabs appear in the order in which each type first occurs in the list. Types
                // other than 3, 5, 6 and 7 add no tab.
                for(GoodsBean goodsBean : list) {
                    String type =goodsBean.getmType();
                    // Putting the literal first keeps the check from throwing when a goods type is
                    // null.
                    if ("5".equals(type) && !tags.contains("5")){
                        tags.add("5");
                        TelChargeFragment telChargeFragment = new TelChargeFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("goods_id",goodsBean.getmId());
                        telChargeFragment.setArguments(bundle);
                        addPage(App.string("ssmm_exchange_tab_telcharge"), "", telChargeFragment);
                    }else if("6".equals(type) && !tags.contains("6")) {
                        tags.add("6");
                        AliPayFragment aliPayFragment = new AliPayFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("goods_id",goodsBean.getmId());
                        aliPayFragment.setArguments(bundle);
                        addPage(App.string("ssmm_exchange_tab_alipay"), "", aliPayFragment);
                    }else if("3".equals(type) && !tags.contains("3")) {
                        tags.add("3");
                        StoreFragment storeFragment = new StoreFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("goods_id",goodsBean.getmId());
                        storeFragment.setArguments(bundle);
                        addPage(App.string("ssmm_exchange_tab_store"), "", storeFragment);
                    }else if("7".equals(type) && !tags.contains("7")) {
                        tags.add("7");
                        QQFragment qqFragment = new QQFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("goods_id",goodsBean.getmId());
                        qqFragment.setArguments(bundle);
                        addPage(App.string("ssmm_exchange_tab_QQ"), "",qqFragment);
                    }
                }
                // Called once after the loop, even if no page was added.
                afterAddPage();
            }else if (intent.getAction().equals("com.lf.get.allgoods.fail")){
                ((LoadHelpView)getView().findViewById(App.id("exchange_fail"))).
                        setLoadingStatus(1);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with no parent, so layout parameters on the root element of the layout are not
        // applied from a container.
        return inflater.inflate(App.layout("ssmm_layout_exchange"),null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The pager stays hidden until setUserVisibleHint(true) is called after the view exists.
        getView().findViewById(App.id("tab_viewpager")).setVisibility(View.GONE);

        getView().findViewById(App.id("include_mainactivity_exchange_image_history")).setOnClickListener(this);

        String currentMoney = IncomeManager.getInstance(getContext()).getMemorySnapshot().getMoney();
        ((TextView)getView().findViewById(App.id("include_mainactivity_exchange_text_value"))).setText(currentMoney);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LGlobalConsts.BROADCAST_INCOME_ADD);
        intentFilter.addAction("com.lf.linghua.income.data.refresh");
        intentFilter.addAction("com.lf.get.allgoods.success");
        intentFilter.addAction("com.lf.get.allgoods.fail");
        // This registration must be matched by the unregister in onDestroyView; registering twice
        // without it would deliver each broadcast twice.
        getContext().registerReceiver(mBroadcastReceiver,intentFilter);

        // The result comes back only through the success or fail broadcast, so the receiver has to
        // be registered before this request is made.
        GeneralManager.getInstance(getActivity()).doGetAllGoods();
        LoadHelpView helpView = ((LoadHelpView)getView().findViewById(App.id("exchange_fail")));
        helpView.setLoadingStatus(0);
        // The failed view has no id of its own in onClick, so it falls into the else branch, which
        // retries the request.
        helpView.getFailedView().setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Any click other than the history image is treated as a retry.
        if(view.getId() == App.id("include_mainactivity_exchange_image_history")) {
            Intent intent = new Intent(getContext(), ExchangeHistory.class);
            getContext().startActivity(intent);
        } else {
            //点击重新获取物品
            GeneralManager.getInstance(getActivity()).doGetAllGoods();
            ((LoadHelpView)getView().findViewById(App.id("exchange_fail"))).
                    setLoadingStatus(0);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // A hint that arrives before the view exists is dropped. The pager then keeps the
        // visibility set in onActivityCreated until the next call.
        if (getView() != null) {
            if (isVisibleToUser)
                getView().findViewById(App.id("tab_viewpager")).setVisibility(View.VISIBLE);
            else
                getView().findViewById(App.id("tab_viewpager")).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops later broadcasts from reaching getView() after the view has
        // been torn down.
        getContext().unregisterReceiver(mBroadcastReceiver);
    }
}
