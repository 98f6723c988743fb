/*
 * Lets the user pick one price option for a goods item and exchange their balance for it, giving a
 * QQ account. onCreateView builds the form for the "goods_id" argument, and onActivityCreated asks
 * for the goods detail. The reply is posted through handler to initData, which sorts the options,
 * fills the grid and runs checkFunds. checkFunds sets mElementBean and mIsCanExchange for the
 * confirm button, and it runs again on each grid choice or changeIncome call.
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
import com.lf.mm.activity.login.editText.QQCheckEditText;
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

public class QQFragment extends Fragment {

	public final static String TAG = "QQFragment";

	private GridView mPriceGrid;
	private ChargeAdapter mPriceAdapter;
	private Button mSureButton;
	private QQCheckEditText mPayCheckEditText;

	private WaitDialog mWaitDialog;
	/**
	 * True from onDestroyView until the next onCreateView; the exchange callbacks and the detail
	 * success path test it before they touch the UI.
	 */
	private boolean mIsOnDestroy;

	private CustomToastShow mToast;
	private String mGoodsId;
	// 如果是false表示余额不足，如果是true表示不用支付，或者余额充足
	private boolean mIsCanExchange = false;
	/**
	 * Set by checkFunds to the chosen option. The confirm dialog, the request and the analytics
	 * event read its id and price.
	 */
	private GoodsSelectorElementBean mElementBean;
	private final int EXCHANGE_NUMBER = 1;// 兑换Q币数量，目前只支持兑换一个
	/**
	 * Posts to the looper of the thread that built the fragment, so detail replies change views on
	 * that thread.
	 */
	private Handler handler = new Handler();
	private RequestFailView mFailView;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Bundle b = getArguments();
		// The arguments must exist and hold "goods_id"; without an arguments Bundle this line
		// throws NullPointerException.
		mGoodsId = b.getString("goods_id");
		// A view made again, when the page is shown once more, takes replies again.
		mIsOnDestroy = false;
		mWaitDialog = new WaitDialog(getActivity(), getActivity().getString(R.string(getActivity(), "exchange_mian_wait_message")),true, false);
		View view = inflater.inflate(
				R.layout(getActivity(), "ssmm_layout_exchange_qq"), null);
		mPriceGrid = (GridView) view.findViewById(R.id(getActivity(),
				"exchange_qq_grid"));
		mPriceGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mPriceGrid.setOnItemClickListener(itemClickListener);
		mPayCheckEditText = (QQCheckEditText) view.findViewById(R.id(getActivity(),
				"exchange_qq_phone"));
		mPayCheckEditText.setHint(R.string(getActivity(), "ssmm_exchange_typeqqaccount"));
		mPayCheckEditText.setTextSize(16);
		mPayCheckEditText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		mSureButton = (Button) view.findViewById(R.id(getActivity(),
				"lexchange_qq_sure"));
		mSureButton.setOnClickListener(onClickListener);

		mFailView = (RequestFailView) view.findViewById(R.id(getActivity(),
				"exchange_telcharge_fail"));
		mFailView.setVisibility(View.GONE);
		mFailView.setClickListener(clickListener);
		mToast = new CustomToastShow();
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DataResponse<GoodsDetailBean> dataResponse = new DataResponse<GoodsDetailBean>() {

			@Override
			public void onErr(int status, String err) {
				mWaitDialog.onCancle();
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadFail();
					}
				});
			}

			@Override
			public void onSuccess(final GoodsDetailBean bean) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// After onDestroyView the page may have left its activity.
						if (!mIsOnDestroy) {
							initData(bean);
						}
					}
				});
				// Cancelled right after the post, so the wait dialog may close before initData has
				// run.
				mWaitDialog.onCancle();
			}
		};
		// The error view's retry sends this request again through onActivityCreated.
		ExchangeManager.getInstance(getContext()).requestExchangeBeanById(
				mGoodsId, dataResponse);
	}

	public void initData(GoodsDetailBean bean) {
		List<GoodsSelectorElementBean> reBeans = bean.getmElements();
		// Sorting first makes grid positions follow ascending listed price.
		sort(reBeans);
		mPriceAdapter = new ChargeAdapter(getActivity(), reBeans);
		mPriceGrid.setAdapter(mPriceAdapter);
		// Sets the button look and mIsCanExchange for the first chosen option before the form
		// becomes visible.
		checkFunds();
		showAllContent();
	}

	/**
	 * 检查余额
	 */
	private void checkFunds() {
		// No adapter yet means the detail has not loaded, and nothing is checked.
		if (mPriceAdapter != null) {
			// 获取当前选中项
			int item = mPriceAdapter.getChoose();
			String currentMoney = IncomeManager.getInstance(getActivity())
					.getMemorySnapshot().getMoney();
			mElementBean = mPriceAdapter.getItem(item);
			// The pay price is compared with the balance snapshot. Example: pay price "5" with
			// balance "4.5" gives 5 > 4.5, so the button shows the short-funds text. A non-numeric
			// string throws NumberFormatException.
			float price = Float.valueOf(mElementBean.getmPayPrice());
			if (price > Float.valueOf(currentMoney)) {
				showNotSufficientFundsView();
				mIsCanExchange = false;
			} else {
				showSufficientFundsView();
				mIsCanExchange = true;
			}
		}
	}

	private void exchangeQQ() {
		// A click with short funds does nothing. Otherwise an empty account gets a toast, and then
		// the field's own check and the network are tested in turn.
		if (mIsCanExchange) {
			if (mPayCheckEditText.getText() != null && !mPayCheckEditText.getText().toString().equals("")) {
				//判断QQ号码是否合法
				if (mPayCheckEditText.isCheckLegall()) {
					if (!NetWorkManager.getInstance(getActivity())
							.isConnect()) {
						mToast.showToast(
								getActivity(),
								getString(R.string(getActivity(), "web_disconnect")),
								Toast.LENGTH_SHORT);
					} else {
						// 交易快照
						OrderConfirmDialog dialog = new OrderConfirmDialog(
								getActivity()) {
							@Override
							public void onClickCancel(View v) {
								super.onClickCancel(v);
							}

							@Override
							public void onClickOK(View v) {
								super.onClickOK(v);
								// The request is sent only after the user confirms the dialog.
								mWaitDialog.onShow();
								String userId = UserManager.getInstance(
										getActivity()).getUser()
										.getUserId();
								DataResponse<Boolean> dataResponse = new DataResponse<Boolean>() {

									@Override
									public void onErr(int status, String err) {
										if (!mIsOnDestroy) {
											mWaitDialog.onCancle();
											Toast.makeText(getActivity(),
													"兑换失败:" + err,
													Toast.LENGTH_SHORT)
													.show();
										}
									}

									@Override
									public void onSuccess(Boolean t) {
										if (!mIsOnDestroy) {
											// The event label joins type 7, the goods id and the
											// chosen option id.
											MobclickAgent.onEvent(getActivity(), "convert_croduct_accomplish", "type 7_id "+mGoodsId + "_id " +mElementBean.getmId());
											mWaitDialog.onCancle();
											Intent i = new Intent(
													getActivity(),
													ExchangeSuccessActivity.class);
											getActivity().startActivity(i);
										}
									}
								};
								// Sends the user id, goods id, chosen option id, QQ account text
								// and a quantity of 1; unlike the Alipay request, there is no
								// name.
								ExchangeManager
										.getInstance(getActivity())
										.requestExchangeVirtualGoods(
												userId,
												mGoodsId,
												mElementBean.getmId(),
												mPayCheckEditText.getText()
														.toString(), 
														EXCHANGE_NUMBER,
												dataResponse);
							}
						};

						// The dialog shows only the listed price and the account, with no fee row.
						OrderConfirmDialog.ConfirmData data = new OrderConfirmDialog.ConfirmData();
						data.setOneMsgName("兑换金额：");
						data.setOneMsgValue(mElementBean.getmPrice());
						data.setTwoMsgName("QQ账号：");
						data.setTwoMsgValue(mPayCheckEditText.getText()
								.toString());
						
						dialog.setConfirmData(data);
						dialog.show();					
					}
				}
			}
			else {
				mToast.showToast(getActivity(), getString(R.string(getActivity(), "login_payid_empty")), Toast.LENGTH_SHORT);
			}
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mPriceAdapter.setChoose(position);
			mPriceAdapter.notifyDataSetChanged();
			checkFunds();
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mSureButton) {
				exchangeQQ();
			}
		}
	};
	
	/**
	 * Lets other code ask for a fresh balance check. It is a no-op before the detail has loaded.
	 */
	public void changeIncome() {
		checkFunds();
	}

	RequestFailView.ClickListener clickListener = new RequestFailView.ClickListener() {

		@Override
		public void refreshDatas() {
			mFailView.setVisibility(View.GONE);
			// The options are asked for again, as when the page was made.
			onActivityCreated(null);
		}
	};

	/**
	 * Hides the form so that only the error view and its retry show.
	 */
	public void loadFail() {
		hideAllContent();
		mFailView.setVisibility(View.VISIBLE);
	}
	
	

	private void showAllContent() {
		mPriceGrid.setVisibility(View.VISIBLE);
		mPayCheckEditText.setVisibility(View.VISIBLE);
		mSureButton.setVisibility(View.VISIBLE);
	}

	private void hideAllContent() {
		mPriceGrid.setVisibility(View.GONE);
		mPayCheckEditText.setVisibility(View.GONE);
		mSureButton.setVisibility(View.GONE);
	}

	/**
	 * Changes only the button's look; mIsCanExchange, set by checkFunds, is what blocks the
	 * exchange.
	 */
	private void showNotSufficientFundsView() {
		mSureButton.setText(getResources().getString(
				R.string(getActivity(), "ssmm_exchange_notsufficientfunds")));
		mSureButton.setBackgroundColor(getResources().getColor(
				R.color(getActivity(), "ssmm_color_text_21")));
	}

	private void showSufficientFundsView() {
		mSureButton.setText(getResources().getString(
				R.string(getActivity(), "ssmm_exchange_sure")));
		mSureButton.setBackgroundDrawable((getResources().getDrawable(
				R.drawable(getActivity(), "ssmm_welcome_btn_bg"))));		
	}


	// 排序
	private void sort(List<GoodsSelectorElementBean> beans) {
		Comparator<GoodsSelectorElementBean> comparator = new Comparator<GoodsSelectorElementBean>() {

			@Override
			public int compare(GoodsSelectorElementBean lhs,
					GoodsSelectorElementBean rhs) {
				// Listed prices are read as whole numbers, lowest first, so a decimal price would
				// throw NumberFormatException. The list inside the bean is sorted in place.
				int t1 = Integer.valueOf(lhs.getmPrice());
				int t2 = Integer.valueOf(rhs.getmPrice());
				if (t1 > t2) {
					return 1;
				}
				return -1;
			}
		};
		
		Collections.sort(beans, comparator);
	}

	@Override
	public void onDestroyView() {
		// The flag is set before super so that later replies see it. onCreateView clears it.
		mIsOnDestroy = true;
		super.onDestroyView();
	}

}
