/*
 * Lets the user pick one price option for a goods item and exchange their balance for it, giving
 * an Alipay account and a name. onCreateView builds the form for the "goods_id" argument, and
 * onActivityCreated asks for the goods detail. The reply is posted through handler to initData,
 * which sorts the options, fills the grid and runs checkFunds. checkFunds sets mElementBean and
 * mIsCanExchange, which the confirm button then reads, and it runs again on each new grid choice
 * or changeIncome call.
 */
package com.lf.mm.activity.content.View.exchange;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.lf.controler.tools.NetWorkManager;
import com.lf.mm.activity.content.exchange.AlipayOrderConfirmDialog;
import com.lf.mm.activity.content.exchange.ExchangeSuccessActivity;
import com.lf.mm.activity.login.editText.ExchangePayIdCheckEditText;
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

public class AliPayFragment extends Fragment {

	public final static String TAG = "AliPayFragment";

	private GridView mPriceGrid;
	private ChargeAdapter mPriceAdapter;
	private Button mSureButton;
	private ExchangePayIdCheckEditText mPayCheckEditText;
	private EditText mEditTextName;
	private WaitDialog mWaitDialog;
	/**
	 * True from onDestroyView until the next onCreateView; network callbacks test it before they
	 * touch views or the activity.
	 */
	private boolean mIsOnDestroy;

	private CustomToastShow mToast;
	private String mGoodsId;
	// 如果是false表示余额不足，如果是true表示不用支付，或者余额充足
	private boolean mIsCanExchange = false;
	/**
	 * The option picked at the last checkFunds run. The confirm dialog, the request and the
	 * success event read its id and prices, so checkFunds must have run before the button can act.
	 */
	private GoodsSelectorElementBean mElementBean;
	private final int EXCHANGE_NUMBER = 1;// 兑换数量，目前只支持兑换一个
	/**
	 * Built with the fragment, so it posts to the looper of the thread that created it; replies go
	 * through it before they change views.
	 */
	private Handler handler = new Handler();
	private RequestFailView mFailView;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The arguments must exist and hold "goods_id"; with no arguments Bundle at all, the next
		// line throws NullPointerException.
		Bundle b = getArguments();
		mGoodsId = b.getString("goods_id");
		// A view made again, when the page is shown once more, takes replies again.
		mIsOnDestroy = false;
		mWaitDialog = new WaitDialog(getActivity(),
				getActivity().getString(R.string(getActivity(), "exchange_mian_wait_message")), true, false);
		View view = inflater.inflate(
				R.layout(getActivity(), "ssmm_layout_exchange_alipay"), null);
		mPriceGrid = (GridView) view.findViewById(R.id(getActivity(),
				"exchange_alipay_grid"));
		mPriceGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mPriceGrid.setOnItemClickListener(itemClickListener);
		mPayCheckEditText = (ExchangePayIdCheckEditText) view.findViewById(R.id(getActivity(),
				"exchange_alipay_phone"));
		mEditTextName =(EditText) view.findViewById(R.id(getActivity(),
				"exchange_alipay_name"));
		mPayCheckEditText.setHint(R.string(getActivity(), "ssmm_exchange_typealipayaccount"));
		mPayCheckEditText.setTextSize(16);
		mPayCheckEditText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		mEditTextName.setHint(R.string(getActivity(), "ssmm_exchange_alipayname"));
		mEditTextName.setTextSize(16);
		mEditTextName.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		mEditTextName.setTextColor(getActivity().getResources().getColor(R.color(getActivity(), "color_text_5")));
		mEditTextName.setHintTextColor(getActivity().getResources().getColor(R.color(getActivity(), "color_text_3")));
		mEditTextName.setEllipsize(TextUtils.TruncateAt.END);
		mSureButton = (Button) view.findViewById(R.id(getActivity(),
				"lexchange_alipay_sure"));
		mSureButton.setOnClickListener(onClickListener);

		mFailView = (RequestFailView) view.findViewById(R.id(getActivity(),
				"exchange_telcharge_fail"));
		// The error view stays hidden until a detail request fails.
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
				// The wait dialog is cancelled right after the post, so it can close before
				// initData has run.
				mWaitDialog.onCancle();
			}
		};
		// The error view's retry sends this same request again.
		ExchangeManager.getInstance(getContext()).requestExchangeBeanById(
				mGoodsId, dataResponse);
	}

	public void initData(GoodsDetailBean bean) {
		List<GoodsSelectorElementBean> reBeans = bean.getmElements();
		// Sorting comes before the adapter is built, so grid positions follow the sorted order.
		sort(reBeans);
		mPriceAdapter = new ChargeAdapter(getActivity(), reBeans);
		mPriceGrid.setAdapter(mPriceAdapter);
		// Runs once the adapter exists, so the button text and mIsCanExchange already match the
		// first chosen option.
		checkFunds();
		showAllContent();
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The new choice is stored first so that checkFunds reads it.
			mPriceAdapter.setChoose(position);
			mPriceAdapter.notifyDataSetChanged();
			checkFunds();
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mSureButton) {
				exchangeAlipay();
			}
		}
	};

	/**
	 * 检查余额
	 */
	private void checkFunds() {
		// Before the detail has loaded there is no adapter, and nothing changes.
		if (mPriceAdapter != null) {
			// 获取当前选中项
			int item = mPriceAdapter.getChoose();
			String currentMoney = IncomeManager.getInstance(getActivity())
					.getMemorySnapshot().getMoney();
			mElementBean = mPriceAdapter.getItem(item);
			// The pay price, not the listed price, is checked against the balance. Both are
			// strings, so a non-numeric one throws NumberFormatException. Example: pay price
			// "10.5" with balance "10" gives 10.5 > 10, so the button shows the short-funds text
			// and mIsCanExchange is false. A balance of exactly 10.5 is enough.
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

	private void exchangeAlipay() {
		
		
		// With short funds a click does nothing, as the button text already says so. After that
		// come the account, the name, the account field's own check and the network, in that
		// order; an empty account or name gets its own toast.
		if (mIsCanExchange) {
			if (mPayCheckEditText.getText() != null && !mPayCheckEditText.getText().toString().equals("")) {
				//判断姓名
				if(mEditTextName.getText() != null && !mEditTextName.getText().toString().equals("")){
					
					// When this check fails, no toast is shown from here.
					if (mPayCheckEditText.isCheckLegall()) {
						if (!NetWorkManager.getInstance(getActivity())
								.isConnect()) {
							mToast.showToast(
									getActivity(),
									getString(R.string(getActivity(), "web_disconnect")),
									Toast.LENGTH_SHORT);
						} else {
							// 交易快照
							
							AlipayOrderConfirmDialog dialog = new AlipayOrderConfirmDialog(
									getActivity()) {
								@Override
								public void onClickCancel(View v) {
									super.onClickCancel(v);
								}

								@Override
								public void onClickOK(View v) {
									super.onClickOK(v);
									// The exchange is sent only after the user confirms in the
									// dialog.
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
												// The event label joins type 6, the goods id and the
												// chosen option id.
												MobclickAgent.onEvent(getActivity(), "convert_croduct_accomplish", "type 6_id "+mGoodsId + "_id " +mElementBean.getmId());
												mWaitDialog.onCancle();
												Intent i = new Intent(
														getActivity(),
														ExchangeSuccessActivity.class);
												getActivity().startActivity(i);
											}
										}
									};
									// Sends the user id, goods id, chosen option id, account text,
									// name text and a quantity of 1.
									ExchangeManager
											.getInstance(getActivity())
											.requestExchangeVirtualGoods(
													userId,
													mGoodsId,
													mElementBean.getmId(),
													mPayCheckEditText.getText()
															.toString(), mEditTextName.getText().toString(),
													EXCHANGE_NUMBER,
													dataResponse);
								}
							};

							AlipayOrderConfirmDialog.ConfirmData data = new AlipayOrderConfirmDialog.ConfirmData();
							data.setOneMsgName("兑换金额：");
							data.setOneMsgValue(mElementBean.getmPrice());
							data.setTwoMsgName("支付宝账号：");
							data.setTwoMsgValue(mPayCheckEditText.getText()
									.toString());
							data.setThreeMsgValue(mEditTextName.getText()
									.toString());
							
							// The fee is the pay price minus the listed price. Example: pay price
							// "10.5" and price "10" give 0.5, which is shown in row four and put
							// in place of the x in the note. With no difference, the fee row and
							// the note are left unset.
							double fee = Double.parseDouble(mElementBean
									.getmPayPrice())
									- Double.parseDouble(mElementBean.getmPrice());
							if (fee > 0) {
								data.setFourMsgValue(fee+"");
								String message = "说明：小额兑换需收取x元手续费，大额兑换无需收取";
								message = message.replace("x", fee+"");
								data.setTxt_explain(message);
							}
							
							dialog.setConfirmData(data);
							dialog.show();					
						}
					}
				}else{
					mToast.showToast(
							getActivity(),
							getString(R.string(getActivity(),
									"ssmm_exchange_alipay_name_null")),
							Toast.LENGTH_SHORT);
				}
			}else {
				mToast.showToast(
						getActivity(),
						getString(R.string(getActivity(),
								"ssmm_exchange_alipay_account_null")),
						Toast.LENGTH_SHORT);
			}
		}
	}

	
	/**
	 * Lets other code ask for a fresh balance check. It does nothing until an adapter exists.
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
		mEditTextName.setVisibility(View.VISIBLE);
	}

	private void hideAllContent() {
		mPriceGrid.setVisibility(View.GONE);
		mPayCheckEditText.setVisibility(View.GONE);
		mSureButton.setVisibility(View.GONE);
		mEditTextName.setVisibility(View.GONE);
	}

	/**
	 * Only the look changes here; mIsCanExchange, set by the caller, is what blocks the exchange.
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
				// Options are ordered by listed price, read as whole numbers, lowest first, so a
				// price such as "10.5" here would throw NumberFormatException. The bean's own list
				// is sorted in place.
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
		// The flag is set before super so that replies arriving later skip their UI work.
		// onCreateView clears it.
		mIsOnDestroy = true;
		super.onDestroyView();
	}

}
