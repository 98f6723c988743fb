/*
 * Caches the goods catalogue and product details in memory and forwards orders to ExchangeImpl.
 * The catalogue is fetched page by page into allGoodsList, and completion is announced by
 * broadcasting GET_ALLGOODS_SUCCESS or GET_ALLGOODS_FAIL instead of a callback, so screens read
 * getAllGoods after the broadcast. Product details are served from allGoodsDetailBeanList when
 * present and otherwise fetched and cached. Order and order-history calls pass straight through.
 */
package com.lf.mm.control.exchange;

import android.content.Context;
import android.content.Intent;

import com.lf.mm.control.exchange.bean.ExchangeDetailBean;
import com.lf.mm.control.exchange.bean.GoodsBean;
import com.lf.mm.control.exchange.bean.GoodsDetailBean;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class ExchangeManager {

    private static ExchangeManager instance;

    public static ExchangeManager getInstance(Context context) {
        // Created lazily once; the context of the first call is kept for all later requests and
        // broadcasts.
        if (instance == null) {
            instance = new ExchangeManager(context);
        }
        return instance;
    }

    public static final String GET_ALLGOODS_SUCCESS = "com.lf.get.allgoods.success";
    public static final String GET_ALLGOODS_FAIL = "com.lf.get.allgoods.fail";

    private Context context;
    private UserManager userManager;
    private ExchangeImpl exchangeImpl;
    private List<GoodsBean> allGoodsList;
    private List<GoodsDetailBean> allGoodsDetailBeanList;
    public ExchangeManager(Context context) {
        this.context = context;
        exchangeImpl = new ExchangeImpl(context);
        userManager = UserManager.getInstance(context);
        allGoodsList = new ArrayList<GoodsBean>();
        allGoodsDetailBeanList = new ArrayList<GoodsDetailBean>();
    }


    public void requestGetAllExchangeBean(int startPage, int pageSize){
        // Answered from the cache only when it holds more than startPage + pageSize items: with 30
        // cached, (0, 20) broadcasts success at once, while (10, 20) asks the server.
        if(allGoodsList.size() > (startPage + pageSize)) {
            context.sendBroadcast(new Intent(GET_ALLGOODS_SUCCESS));
            return;
        }
        DataResponse<List<GoodsBean>> dataResponse = new DataResponse<List<GoodsBean>>() {
            @Override
            public void onSuccess(List<GoodsBean> result) {
                // New goods are appended without deduplication; the success broadcast carries no
                // data and only signals that getAllGoods has grown.
                for (GoodsBean bean : result) {
                    allGoodsList.add(bean);
                }
                context.sendBroadcast(new Intent(GET_ALLGOODS_SUCCESS));
            }
            @Override
            public void onErr(int status, String err) {
                // The failure broadcast carries the status under "status" and the text under
                // "message".
                Intent intent = new Intent(GET_ALLGOODS_FAIL);
                intent.putExtra("status", status);
                intent.putExtra("message", err);
                context.sendBroadcast(intent);
            }
        };
        // The offset sent is the number of goods already cached, not startPage, so each fetch
        // appends the next block: with 10 cached, (10, 10) requests from offset 10.
        exchangeImpl.requestGetAllExchangeBean(allGoodsList.size(), pageSize, dataResponse);
    }

    public List<GoodsBean> getAllGoods() {
        // Returns the live cached list, not a copy, which later fetches keep appending to.
        return allGoodsList;
    }

    public GoodsBean getGoodsById(String id) {
        // Linear search of the catalogue cache; returns the first match, or null when the id has
        // not been fetched yet.
        for (GoodsBean bean : allGoodsList) {
            if (bean.getmId().equals(id)) {
                return bean;
            }
        }
        return null;
    }

    public void requestExchangeBeanById(String id, final DataResponse<GoodsDetailBean> response) {
        GoodsDetailBean exchangeBean = null;
        // No break, so if several cached details share an id the last one wins.
        for(GoodsDetailBean detailBean:allGoodsDetailBeanList){
            if(detailBean.getmId().equals(id))
                exchangeBean = detailBean;
        }
        if(exchangeBean!=null){
            // A cache hit answers synchronously on the caller's thread; a miss answers later on
            // the main thread through ExchangeImpl. response is called without a null check, so it
            // must be non-null.
            response.onSuccess(exchangeBean);
        }else {
            DataResponse<GoodsDetailBean> requestExchangeBeanResponse = new DataResponse<GoodsDetailBean>() {
                @Override
                public void onSuccess(GoodsDetailBean result) {
                    // 解析失败时结果为null，不放入缓存
                    if (result != null) {
                        allGoodsDetailBeanList.add(result);
                    }
                    response.onSuccess(result);
                }

                @Override
                public void onErr(int status, String err) {
                    response.onErr(status, err);
                }
            };
            exchangeImpl.requestGetExchangeBeanById(id, requestExchangeBeanResponse);
        }
    }

    public void requestExchangeGoods(String user_id, String product_id, String product_formatId, String address_id, int num, DataResponse<Boolean> response) {
        exchangeImpl.requestExchangeGoods(user_id, product_id, product_formatId, address_id, num, response);
    }

    public void requestExchangeVirtualGoods(String user_id, String product_id, String product_formatId, String number, int num, DataResponse<Boolean> response) {
        // Overload that sends an empty pay_name.
        requestExchangeVirtualGoods(user_id, product_id, product_formatId, number, "", num, response);
    }

    public void requestExchangeVirtualGoods(String user_id, String product_id, String product_formatId, String number, String pay_name, int num, DataResponse<Boolean> response) {
        exchangeImpl.requestExchangeVirtualGoods(user_id, product_id, product_formatId, number, pay_name, num, response);
    }

    public void requestGetExchangeList(int startPage, int pageSize, final DataResponse<List<ExchangeDetailBean>> response) {
        // Uses the stored user; if it is null, ExchangeImpl answers with error -9.
        exchangeImpl.requestGetExchangeList(userManager.getUser(), startPage, pageSize, response);
    }
}
