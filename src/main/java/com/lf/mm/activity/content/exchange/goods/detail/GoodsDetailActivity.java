/*
 * Loads the goods by id from ExchangeManager and, at the same time, the user's addresses from the
 * server. The format grid sets mElementBean, whose pay price is shown, and the address list sets
 * mAddressIndex. The add button toggles a form whose save posts a new address and reloads the
 * list. Confirming checks the element, the balance and that an address exists, then shows an
 * OrderConfirmDialog whose OK sends the order and opens ExchangeSuccessActivity on success.
 * DownloadCenter callbacks are posted to mHandler before they touch views.
 */
package com.lf.mm.activity.content.exchange.goods.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.mm.activity.content.View.exchange.ChargeAdapter;
import com.lf.mm.activity.content.adapter.AddressAdapter;
import com.lf.mm.activity.content.exchange.ExchangeSuccessActivity;
import com.lf.mm.activity.content.exchange.OrderConfirmDialog;
import com.lf.mm.control.data.LocalConsts;
import com.lf.mm.control.exchange.ExchangeManager;
import com.lf.mm.control.exchange.bean.GoodsDetailBean;
import com.lf.mm.control.exchange.bean.GoodsSelectorElementBean;
import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.tool.ApiResponseInserter;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.AddressBean;
import com.lf.view.tools.CustomToastShow;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.imagecache.MyImageView;
import com.mobi.tool.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城商品详情：选规格、选（或新增）收货地址后下单，余额不足时不能下单。
 * Started from the store list with the goods id under "good_key".
 */
public class GoodsDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Sent as the order quantity and multiplied into the balance check. With a pay price of 12.5
	 * the balance must cover 12.5.
	 */
	private final int EXCHANGE_NUMBER = 1;// 兑换数量，目前只支持兑换一个

	private String mGoodsId;
	/**
	 * Null until the detail request succeeds. exchange reads its name for the confirm dialog.
	 */
	private GoodsDetailBean mDetailBean;
	/**
	 * Set only by showFormat, so it stays null until the detail loads, and exchange does nothing
	 * before then.
	 */
	private GoodsSelectorElementBean mElementBean;
	private ChargeAdapter mFormatAdapter;
	private List<AddressBean> mAddressList = new ArrayList<AddressBean>();
	private AddressAdapter mAddressAdapter;
	/**
	 * Index into mAddressList of the chosen address. requestAddress clamps it after each reload.
	 */
	private int mAddressIndex = 0;

	private GridView mFormatGrid;
	private TextView mPriceText;
	private View mAddressForm;
	private View mAddButton;
	private View mSaveButton;
	private View mSureButton;
	private WaitDialog mWaitDialog;
	/**
	 * Created on the main thread. Download callbacks post through it to get back onto that thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout(this, "ssmm_activity_goods_detail"));
		mGoodsId = getIntent().getStringExtra("good_key");
		mWaitDialog = new WaitDialog(this, getString(R.string(this, "exchange_mian_wait_message")), true, false);

		mFormatGrid = (GridView) findViewById(R.id(this, "goods_detail_grid"));
		// A transparent selector, so the grid draws no highlight of its own and only
		// ChargeAdapter's colours mark the choice.
		mFormatGrid.setSelector(new ColorDrawable(0));
		mFormatGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Mark the choice and redraw first; showFormat then reads the same index to update
				// the element and price.
				mFormatAdapter.setChoose(position);
				mFormatAdapter.notifyDataSetChanged();
				showFormat();
			}
		});
		mPriceText = (TextView) findViewById(R.id(this, "goods_detail_price"));

		ListView addressView = (ListView) findViewById(R.id(this, "goods_detail_address_list"));
		mAddressAdapter = new AddressAdapter(this, true, mAddressList);
		addressView.setAdapter(mAddressAdapter);
		addressView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The index is kept here as well as in the adapter, because exchange reads it from
				// this field.
				mAddressIndex = position;
				mAddressAdapter.setSelectedIndex(position);
			}
		});
		mAddressForm = findViewById(R.id(this, "goods_detail_address_form"));
		mAddButton = findViewById(R.id(this, "goods_detail_address_add"));
		mAddButton.setOnClickListener(this);
		mSaveButton = findViewById(R.id(this, "goods_detail_address_save"));
		mSaveButton.setOnClickListener(this);
		mSureButton = findViewById(R.id(this, "goods_detail_sure"));
		mSureButton.setOnClickListener(this);

		mWaitDialog.onShow();
		ExchangeManager.getInstance(this).requestExchangeBeanById(mGoodsId, new DataResponse<GoodsDetailBean>() {
			@Override
			public void onSuccess(GoodsDetailBean bean) {
				// A null bean closes the dialog but leaves mElementBean null, so the confirm
				// button then does nothing.
				mWaitDialog.onCancle();
				if (bean != null) {
					initData(bean);
				}
			}

			@Override
			public void onErr(int status, String err) {
				mWaitDialog.onCancle();
				CustomToastShow.showToast(GoodsDetailActivity.this, err, Toast.LENGTH_SHORT);
			}
		});
		// Runs alongside the detail request; either reply may arrive first.
		requestAddress();
	}

	private void initData(GoodsDetailBean bean) {
		mDetailBean = bean;
		((MyImageView) findViewById(R.id(this, "goods_detail_icon"))).setImagePath(bean.getmIcon());
		((TextView) findViewById(R.id(this, "goods_detail_name"))).setText(bean.getmName());
		((TextView) findViewById(R.id(this, "goods_detail_desc"))).setText(bean.getmDesc());
		mFormatAdapter = new ChargeAdapter(this, bean.getmElements());
		mFormatGrid.setAdapter(mFormatAdapter);
		showFormat();
	}

	private void showFormat() {
		// The choice index is used as is, so at least one element is needed.
		mElementBean = mFormatAdapter.getItem(mFormatAdapter.getChoose());
		mPriceText.setText(mElementBean.getmPayPrice() + "元");
	}

	@Override
	public void onClick(View v) {
		if (v == mAddButton) {
			// The form opens and closes on each tap.
			mAddressForm.setVisibility(mAddressForm.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (v == mSaveButton) {
			saveAddress();
		} else if (v == mSureButton) {
			exchange();
		}
	}

	/**
	 * Orders the chosen format to the chosen address, once the balance covers its pay price.
	 */
	private void exchange() {
		if (mElementBean == null) {
			return;
		}
		// The pay price is converted to a float and multiplied by the quantity before
		// isMoneyEnough decides. The checks run in order, so a short balance is reported before a
		// missing address.
		if (!IncomeManager.getInstance(this).isMoneyEnough(this, Float.valueOf(mElementBean.getmPayPrice()) * EXCHANGE_NUMBER)) {
			CustomToastShow.showToast(this, getString(R.string(this, "ssmm_exchange_notsufficientfunds")), Toast.LENGTH_SHORT);
			return;
		}
		if (mAddressList.size() == 0) {
			CustomToastShow.showToast(this, "请先添加收货地址", Toast.LENGTH_SHORT);
			return;
		}
		// Captured when the dialog is built, so choosing another address while it is open does not
		// change this order.
		final AddressBean address = mAddressList.get(mAddressIndex);
		OrderConfirmDialog dialog = new OrderConfirmDialog(this) {
			@Override
			public void onClickOK(View v) {
				// super dismisses the dialog before the request starts.
				super.onClickOK(v);
				mWaitDialog.onShow();
				String userId = UserManager.getInstance(GoodsDetailActivity.this).getUser().getUserId();
				ExchangeManager.getInstance(GoodsDetailActivity.this).requestExchangeGoods(userId, mGoodsId, mElementBean.getmId(),
						address.getmId(), EXCHANGE_NUMBER, new DataResponse<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						mWaitDialog.onCancle();
						startActivity(new Intent(GoodsDetailActivity.this, ExchangeSuccessActivity.class));
						// This page is finished, so backing out of the success page does not
						// return to it.
						finish();
					}

					@Override
					public void onErr(int status, String err) {
						mWaitDialog.onCancle();
						Toast.makeText(GoodsDetailActivity.this, "兑换失败:" + err, Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		OrderConfirmDialog.ConfirmData data = new OrderConfirmDialog.ConfirmData();
		data.setOneMsgName("兑换商品：");
		data.setOneMsgValue(mDetailBean.getmName() + " " + mElementBean.getmName());
		data.setTwoMsgName("收 货 人：");
		data.setTwoMsgValue(address.getmName() + " " + address.getmPhone());
		dialog.setConfirmData(data);
		dialog.show();
	}

	/**
	 * 获取收货地址
	 */
	private void requestAddress() {
		String url = LocalConsts.HOST + "/LafengOrderReturn/getAddress.json?user_id="
				+ UserManager.getInstance(this).getUser().getUserId() + "&appKey=" + LocalConsts.APP_KEY;
		DownloadTask task = new DownloadTask();
		task.mIsSimple = true;
		// Time-based tag and id, so each reload, including the one after a save, is a new task.
		task.mTag = "requestAddress" + System.currentTimeMillis();
		task.mId = "requestAddress" + System.currentTimeMillis();
		task.mUrl = url;
		DownloadCenter.getInstance(this).start(task, new ApiResponseInserter() {
			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t);
				// A parse error partway keeps the addresses read so far. A reply without data
				// yields an empty list, which clears the shown addresses.
				final List<AddressBean> list = new ArrayList<AddressBean>();
				try {
					JSONArray array = t.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						list.add(new AddressBean(array.getJSONObject(i)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The list is built on the callback thread and applied on the main thread, where
				// the adapter reads mAddressList.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mAddressList.clear();
						mAddressList.addAll(list);
						// A new address is listed last and becomes the chosen one.
						mAddressIndex = Math.max(0, Math.min(mAddressIndex, list.size() - 1));
						mAddressAdapter.setSelectedIndex(mAddressIndex);
						mAddressAdapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onErr(final int status, final String err) {
				super.onErr(status, err);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						CustomToastShow.showToast(GoodsDetailActivity.this, err, Toast.LENGTH_SHORT);
					}
				});
			}
		});
	}

	/**
	 * 新增收货地址：各项都要填写。
	 */
	private void saveAddress() {
		// Each name picks the edit text goods_detail_edit_<name> and a request parameter of the
		// same name. The first empty field stops the save with a toast.
		String[] names = { "name", "phone", "province", "city", "district", "address" };
		// address_id is sent empty, followed by the app key and then each field.
		StringBuilder query = new StringBuilder("&address_id=&appKey=" + LocalConsts.APP_KEY);
		for (String name : names) {
			String value = ((EditText) findViewById(R.id(this, "goods_detail_edit_" + name))).getText().toString().trim();
			if (value.equals("")) {
				CustomToastShow.showToast(this, "请填写完整的收货地址", Toast.LENGTH_SHORT);
				return;
			}
			query.append("&").append(name).append("=").append(value);
		}
		DownloadTask task = new DownloadTask();
		task.mIsSimple = true;
		task.isPost = true;
		task.queryString = query.toString();
		task.mTag = "updateAddress" + System.currentTimeMillis();
		task.mId = "updateAddress" + System.currentTimeMillis();
		// user_id goes in the URL; every other field goes in queryString.
		task.mUrl = LocalConsts.HOST + "/LafengOrderReturn/updateAddress.json?user_id="
				+ UserManager.getInstance(this).getUser().getUserId();
		mWaitDialog.onShow();
		DownloadCenter.getInstance(this).start(task, new ApiResponseInserter() {
			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mWaitDialog.onCancle();
						mAddressForm.setVisibility(View.GONE);
						// Points at the position the new address takes at the end of the list. The
						// clamp in requestAddress turns this into the last valid index.
						mAddressIndex = mAddressList.size();
						// Reloads the list, so the saved address shows up with the server's data.
						requestAddress();
					}
				});
			}

			@Override
			public void onErr(final int status, final String err) {
				super.onErr(status, err);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mWaitDialog.onCancle();
						CustomToastShow.showToast(GoodsDetailActivity.this, err, Toast.LENGTH_SHORT);
					}
				});
			}
		});
	}
}
