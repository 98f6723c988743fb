/*
 * Lets the user pick a phone-credit amount and a phone number, and exchange their money for it.
 * onActivityCreated asks ExchangeManager for the goods detail named by the "goods_id" argument. On
 * success the price options are sorted into the grid; on error the content gives way to a fail
 * view whose retry asks again. Each selection, and each changeIncome call, compares the chosen
 * option's pay price with the user's money and sets mIsCanExchange and the button's look. When
 * allowed, the sure button checks the number and the network, shows an order confirmation, and on
 * OK sends the exchange request; success opens ExchangeSuccessActivity.
 */
package com.lf.mm.activity.content.View.exchange;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.lf.controler.tools.NetWorkManager;
import com.lf.mm.activity.content.exchange.ExchangeSuccessActivity;
import com.lf.mm.activity.content.exchange.OrderConfirmDialog;
import com.lf.mm.activity.login.editText.ExchangePhoneCheckEditText;
import com.lf.mm.control.exchange.ExchangeManager;
import com.lf.mm.control.exchange.bean.GoodsDetailBean;
import com.lf.mm.control.exchange.bean.GoodsSelectorElementBean;
import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.view.tools.RequestFailView;
import com.lf.view.tools.CustomToastShow;
import com.lf.view.tools.WaitDialog;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 电话充值
 */

public class TelChargeFragment extends Fragment{
    public static final String TAG = "TelChargeFragment";

    private GridView mPriceGrid;
    private ExchangePhoneCheckEditText mPhoneCheckEditText;
    private Button mSureButton;
    /**
     * Bound to the looper of the thread that creates the fragment. The detail callbacks post their
     * view work through it.
     */
    private Handler handler = new Handler();
    private ChargeAdapter mPriceAdapter;
    private WaitDialog mWaitDialog;
    private RequestFailView mFailView;
    private CustomToastShow mToast;
    /**
     * The option currently chosen, set only by checkFunds. The confirm dialog and the exchange
     * request read its price and id, so mIsCanExchange, which checkFunds alone sets to true, keeps
     * the button from reaching them before options exist.
     */
    private GoodsSelectorElementBean mElementBean;

    /**
     * Starts false, so the button does nothing until options are loaded and the funds cover the
     * chosen one.
     */
    private boolean mIsCanExchange = false;
    /**
     * Quantity sent with every exchange request.
     */
    private final int EXCHANGE_NUMBER = 1;
    private String mGoodsId;
    /**
     * This is set in onDestroyView and cleared in onCreateView. The exchange callbacks check it so
     * they do not touch dialogs or the activity after the view is gone.
     */
    private boolean mIsOnDestroy;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment must be given arguments holding "goods_id"; with no arguments, getArguments
        // returns null and this line throws.
        this.mGoodsId = this.getArguments().getString("goods_id");
        // A view made again, when the page is shown once more, takes replies again.
        this.mIsOnDestroy = false;
        this.mWaitDialog = new WaitDialog(this.getActivity(), this.getActivity().getString(R.string(this.getActivity(), "exchange_mian_wait_message")), true, false);
        View view = inflater.inflate(R.layout(this.getActivity(), "ssmm_layout_exchange_telcharge"), null);
        this.mPriceGrid = (GridView) view.findViewById(R.id(this.getActivity(), "exchange_telcharge_grid"));
        // Turns off the grid's default press highlight; the chosen option is marked through the
        // adapter's setChoose instead.
        this.mPriceGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        this.mPriceGrid.setOnItemClickListener(this.itemClickListener);
        this.mPhoneCheckEditText = (ExchangePhoneCheckEditText) view.findViewById(R.id(this.getActivity(), "exchange_telcharge_phone"));
        this.mPhoneCheckEditText.setHint(R.string(this.getActivity(), "ssmm_exchange_typephonenumber"));
        this.mPhoneCheckEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        this.mPhoneCheckEditText.setTextSize(16);
        this.mSureButton = (Button) view.findViewById(R.id(this.getActivity(),"lexchange_telcharge_sure"));
        this.mSureButton.setOnClickListener(onClickListener);

        this.mFailView = (RequestFailView) view.findViewById(R.id(this.getActivity(),"exchange_telcharge_fail"));
        this.mFailView.setVisibility(View.GONE);
        this.mFailView.setClickListener(clickListener);

        this.mToast = new CustomToastShow();
        return view;
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The callbacks post their view changes through handler instead of changing views inline.
        DataResponse<GoodsDetailBean> dataResponse = new DataResponse<GoodsDetailBean>() {
            @Override public void onSuccess(final GoodsDetailBean goodsDetailBean) {
                TelChargeFragment.this.handler.post(new Runnable() {
                    @Override public void run() {
                        // After onDestroyView the page may have left its activity.
                        if (!TelChargeFragment.this.mIsOnDestroy) {
                            TelChargeFragment.this.initData(goodsDetailBean);
                        }
                    }
                });
                TelChargeFragment.this.mWaitDialog.onCancle();
            }

            @Override public void onErr(final int errcode, final String message) {
                TelChargeFragment.this.mWaitDialog.onCancle();
                TelChargeFragment.this.handler.post(new Runnable() {
                    @Override public void run() {
                        TelChargeFragment.this.loadFail();
                    }
                });
            }
        };
        // The fragment's view exists by now, so either callback can fill or hide it.
        ExchangeManager.getInstance(this.getContext()).requestExchangeBeanById(this.mGoodsId, dataResponse);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // The choice is stored and the grid redrawn, and then checkFunds reads the new choice
            // back from the adapter.
            TelChargeFragment.this.mPriceAdapter.setChoose(position);
            TelChargeFragment.this.mPriceAdapter.notifyDataSetChanged();
            checkFunds();
        }
    };
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override public void onClick(final View v) {
            // Clicks are ignored while mIsCanExchange is false, which includes the "not sufficient
            // funds" state.
            if (v == TelChargeFragment.this.mSureButton && mIsCanExchange) {
                // An empty number gets the toast below; a filled number that fails isCheckLegall
                // gets no message from this method.
                if (TelChargeFragment.this.mPhoneCheckEditText.getText() != null && !TelChargeFragment.this.mPhoneCheckEditText.getText().toString().equals("")) {
                    if (TelChargeFragment.this.mPhoneCheckEditText.isCheckLegall()) {
                        // 判断网络是否连接
                        if (!NetWorkManager.getInstance(TelChargeFragment.this.getActivity()).isConnect()) {
                            CustomToastShow.showToast(TelChargeFragment.this.getActivity(), TelChargeFragment.this.getString(R.string(TelChargeFragment.this.getActivity(), "web_disconnect")), Toast.LENGTH_SHORT);
                        } else {
                            OrderConfirmDialog orderconfirmDialog = new OrderConfirmDialog(TelChargeFragment.this.getActivity()){
                                @Override public void onClickCancel(final View v) {
                                    super.onClickCancel(v);
                                }

                                @Override public void onClickOK(final View v) {
                                    super.onClickOK(v);
                                    mWaitDialog.onShow();
                                    // The user id is read when OK is pressed, not when the dialog
                                    // is built.
                                    String userId = UserManager.getInstance(TelChargeFragment.this.getActivity()).getUser().getUserId();

                                    DataResponse dataResponse = new DataResponse<Boolean>() {
                                        @Override public void onErr(final int errcode, final String message) {
                                            if (mIsOnDestroy) {
                                                return;
                                            }
                                            mWaitDialog.onCancle();
                                            Toast.makeText(getActivity(), "兑换失败:"+message, Toast.LENGTH_SHORT).show();
                                        }

                                        @Override public void onSuccess(final Boolean o) {
                                            if (mIsOnDestroy) {
                                                return;
                                            }
                                            // Analytics event carrying the goods id and the chosen
                                            // option's id.
                                            MobclickAgent.onEvent(TelChargeFragment.this.getActivity(), "convert_croduct_accomplish","type 5_id "+mGoodsId+"_id "+mElementBean.getmId());
                                            mWaitDialog.onCancle();
                                            Intent i = new Intent(getActivity(), ExchangeSuccessActivity.class);
                                            TelChargeFragment.this.getActivity().startActivity(i);
                                        }
                                    };
                                    // Sends the goods id, the option id, the typed phone number
                                    // and a quantity of 1.
                                    ExchangeManager.getInstance(TelChargeFragment.this.getActivity()).requestExchangeVirtualGoods(userId, mGoodsId, mElementBean.getmId(), mPhoneCheckEditText.getText().toString(), EXCHANGE_NUMBER, dataResponse);
                                    }
                            };
                            // The dialog shows the option's getmPrice, while checkFunds compares
                            // getmPayPrice against the user's money.
                            OrderConfirmDialog.ConfirmData confirmData = new OrderConfirmDialog.ConfirmData();
                            confirmData.setOneMsgName("兑换金额：");
                            confirmData.setOneMsgValue(mElementBean.getmPrice());
                            confirmData.setTwoMsgName("手 机 号：");
                            confirmData.setTwoMsgValue(TelChargeFragment.this.mPhoneCheckEditText.getText().toString());
                            orderconfirmDialog.setConfirmData(confirmData);
                            orderconfirmDialog.show();
                        }
                    }
                } else {
                    CustomToastShow.showToast(TelChargeFragment.this.getActivity(), TelChargeFragment.this.getString(R.string(TelChargeFragment.this.getActivity(), "login_username_empty")), Toast.LENGTH_SHORT);
                }
            }
        }
    };
    RequestFailView.ClickListener clickListener = new RequestFailView.ClickListener() {
        @Override public void refreshDatas() {
            TelChargeFragment.this.mFailView.setVisibility(View.GONE);
            // The options are asked for again, as when the page was made.
            TelChargeFragment.this.onActivityCreated(null);
        }
    };

    public void initData(GoodsDetailBean goodsDetailBean) {
        // The element list from the bean is sorted in place before the adapter gets it.
        List<GoodsSelectorElementBean> elements = goodsDetailBean.getmElements();
        sort(elements);
        this.mPriceAdapter = new ChargeAdapter(this.getActivity(), elements);
        this.mPriceGrid.setAdapter(this.mPriceAdapter);
        // Funds are checked at once for the adapter's default choice, so the button's look is
        // right before the first tap.
        checkFunds();
        showAllContent();
    }

    private void checkFunds() {
        if (mPriceAdapter != null) {
            int choose = this.mPriceAdapter.getChoose();
            String money = IncomeManager.getInstance(this.getActivity()).getMemorySnapshot().getMoney();
            this.mElementBean = this.mPriceAdapter.getItem(choose);
            // Both strings are parsed as floats, so a non-numeric value throws
            // NumberFormatException. Worked example: pay "10" against money "9.5" gives 10 > 9.5,
            // so funds are not sufficient; equal values allow the exchange.
            if (Float.valueOf(this.mElementBean.getmPayPrice()) > Float.valueOf(money)) {
                this.showNotSufficientFunds();
                this.mIsCanExchange = false;
            } else {
                this.showSufficientFundsView();
                this.mIsCanExchange = true;
            }
        }
    }

    public void loadFail() {
        // All inputs are hidden, so only the fail view and its retry remain.
        this.hideAllContent();
        this.mFailView.setVisibility(View.VISIBLE);
    }

    private void showAllContent() {
        this.mPriceGrid.setVisibility(View.VISIBLE);
        this.mPhoneCheckEditText.setVisibility(View.VISIBLE);
        this.mSureButton.setVisibility(View.VISIBLE);
    }

    private void hideAllContent() {
        this.mPriceGrid.setVisibility(View.GONE);
        this.mPhoneCheckEditText.setVisibility(View.GONE);
        this.mSureButton.setVisibility(View.GONE);
    }

    private void showNotSufficientFunds() {
        this.mSureButton.setText(getResources().getString(R.string(this.getActivity(), "ssmm_exchange_notsufficientfunds")));
        // The click listener stays attached; only mIsCanExchange keeps the button from exchanging.
        this.mSureButton.setBackgroundColor(getResources().getColor(R.color(this.getActivity(), "ssmm_color_text_21")));
    }

    private void showSufficientFundsView() {
        this.mSureButton.setText(getResources().getString(R.string(this.getActivity(), "ssmm_exchange_sure")));
        this.mSureButton.setBackgroundDrawable(getResources().getDrawable(R.drawable(this.getActivity(), "ssmm_welcome_btn_bg")));
    }

    /**
     * Lets the host recheck funds after the user's money changes; it does nothing until the
     * options are loaded.
     */
    public void changeIncome() {
        this.checkFunds();
    }

    private void sort(List<GoodsSelectorElementBean> beans) {
        Comparator<GoodsSelectorElementBean> comparator = new Comparator<GoodsSelectorElementBean>() {
            @Override public int compare(final GoodsSelectorElementBean lhs, final GoodsSelectorElementBean rhs) {
                // Prices must be whole-number strings; a value such as "5.5" makes Integer.valueOf
                // throw. Worked example: "50", "10", "30" sort to 10, 30, 50, so the cheapest
                // option comes first.
                int i1 = Integer.valueOf(lhs.getmPrice());
                int i2 = Integer.valueOf(rhs.getmPrice());
                if (i1 > i2) {
                    return 1;
                }
                if (i1 < i2) {
                    return -1;
                }
                return 0;
            }
        };
        Collections.sort(beans, comparator);
    }

    @Override public void onDestroyView() {
        // Set before super so that replies arriving from now on are dropped.
        mIsOnDestroy = true;
        super.onDestroyView();
    }
}
