/*
 * Sends the order and goods-catalogue requests of the exchange feature to the server and hands
 * results back through DataResponse callbacks. Every method builds a URL, plus a POST query string
 * for orders, from LocalConsts and app metadata, submits a DownloadTask to DownloadCenter with an
 * ApiResponseInserter listener, and posts the outcome through a main-looper Handler so callers
 * receive results on the UI thread. The three order methods also subtract the returned value from
 * the in-memory IncomeSnapshot and broadcast the change. ExchangeManager owns this object and adds
 * caching on top.
 */
package com.lf.mm.control.exchange;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.DeviceData;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.mm.control.data.AppPath;
import com.lf.mm.control.data.LGlobalConsts;
import com.lf.mm.control.data.LocalConsts;
import com.lf.mm.control.exchange.bean.ExchangeDetailBean;
import com.lf.mm.control.exchange.bean.GoodsBean;
import com.lf.mm.control.exchange.bean.GoodsDetailBean;
import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.money.bean.IncomeSnapshot;
import com.lf.mm.control.tool.ApiResponseInserter;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.ScreenUser;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ExchangeImpl {
	private Context context;
	private Handler handler;
	public ExchangeImpl(Context context) {
		this.context = context;
		// Bound to the main looper, so every Runnable posted below runs on the UI thread whatever
		// thread DownloadCenter calls back on.
		handler = new Handler(Looper.getMainLooper());
	}
	public void requestExchangeRates(ScreenUser user, String mid, String mobile, DataResponse<Boolean> response) {
		// Missing or anonymous users are refused before any network work; this -9 error is
		// delivered synchronously on the caller's thread, not through the handler.
		if (user == null || user.isAnonymous()) {
			if (response != null) {
				response.onErr(-9, "请先登录");
			}
			return;
		}
		// user_id travels in the URL while the rest goes into task.queryString; mid is sent as
		// multilist_id and mobile as number.
		String url = LocalConsts.HOST + "/LafengOrderReturn/addOrderForm"
				+ ".json?" + "user_id=" + user.getUserId();
		String queryString = "&codeversion=" + LocalConsts.CODE_VERSION
				+ "&" + "packageName=" + context.getPackageName() + "&appKey="
				+ LocalConsts.APP_KEY + "&" + "market="
				+ SoftwareData.getMetaData("market", context) + "&" + "version="
				+ SoftwareData.getVersionName(context) + "&template="
				+ SoftwareData.getMetaData("template", context)
				+ "&templateVersion="
				+ SoftwareData.getMetaData("update", context)
				+ "&multilist_id=" + mid + "&number=" + mobile;
		DownloadTask task = new DownloadTask();
		task.mIsSimple = true;
		task.isPost = true;
		task.queryString = queryString;
		task.mTag = "requestExchangeRates" + System.currentTimeMillis();
		task.mId = "requestExchangeRates" + System.currentTimeMillis();
		task.mUrl = url;
		// Order requests use the cookie file from AppPath; the read-only list requests below set
		// no cookie fields.
		task.cookiePath = AppPath.getCookiePath(context);
		task.cookieStatus = 2;
		DownloadCenter.getInstance(context).start(task,
		        new ApiResponseInserter() {
			@Override
			public void onErr(final int status, final String err) {
				super.onErr(status, err);
				// Errors are relayed unchanged on the main thread; response may be null, so every
				// delivery is guarded.
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (response != null) {
							response.onErr(status, err);
						}
					}
				});
			}

			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t);
				try {
					JSONObject data = t.getJSONObject("data");
					// Balance arithmetic: with stored money "12.5" and a returned value of 3.456,
					// money - value is 9.044 and ###.## formats it as "9.04"; 10 - 2 gives "8"
					// with no decimals.
					DecimalFormat df = new DecimalFormat("###.##");
					double value = data.getDouble("value");

					IncomeManager incomeManager = IncomeManager
							.getInstance(context);
					IncomeSnapshot snapshot = incomeManager
							.getMemorySnapshot();
					// The snapshot keeps money as a string, so it is parsed, reduced and formatted
					// back before saving.
					double money = Double.parseDouble(snapshot.getMoney());

					snapshot.setMoney(df.format(money - value));
					incomeManager.saveMemorySnapshot(snapshot);
					Intent intent = new Intent(
							LGlobalConsts.BROADCAST_INCOME_ADD);
					// The change is broadcast as a negative amount, e.g. -3.456 for the value
					// above, on the same action used for income increases.
					intent.putExtra("value", 0.0 - value);

					context.sendBroadcast(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs from finally, so once the server reports success the caller gets
					// onSuccess(true) even when reading data or the snapshot calls throw.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (response != null) {
								response.onSuccess(true);
							}
						}

					});
				}
			}
		});
	}

	/**
	 * Places an order with a delivery address_id; there is no login check here, the caller
	 * supplies user_id, and the device IMEI is added to the query. Success handling matches
	 * requestExchangeRates.
	 */
	public void requestExchangeGoods(String user_id, String product_id,
	        String product_formatId, String address_id, int num,
	        DataResponse<Boolean> response) {
		String url = LocalConsts.HOST + "/LafengOrderReturn/addOrderForm"
				+ ".json?user_id=" + user_id;
		String queryString = "&codeversion=" + LocalConsts.CODE_VERSION
				+ "&product_formatId=" + product_formatId + "&product_id="
				+ product_id + "&num=" + num + "&address_id=" + address_id
				+ "&appKey=" + LocalConsts.APP_KEY + "&imei="
				+ DeviceData.getImei(context) + "&packageName="
				+ context.getPackageName() + "&" + "market="
				+ SoftwareData.getMetaData("market", context) + "&" + "version="
				+ SoftwareData.getVersionName(context) + "&template="
				+ SoftwareData.getMetaData("template", context)
				+ "&templateVersion="
				+ SoftwareData.getMetaData("update", context);

		DownloadTask task = new DownloadTask();
		task.mIsSimple = true;
		task.isPost = true;
		task.queryString = queryString;
		task.mTag = "requestExchangeGoods" + System.currentTimeMillis();
		task.mId = "requestExchangeGoods" + System.currentTimeMillis();
		task.mUrl = url;
		task.cookiePath = AppPath.getCookiePath(context);
		task.cookieStatus = 2;
		DownloadCenter.getInstance(context).start(task,
		        new ApiResponseInserter() {
			@Override
			public void onErr(final int status, final String err) {
				super.onErr(status, err);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (response != null) {
							response.onErr(status, err);
						}
					}
				});
			}

			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t);
				try {
					JSONObject data = t.getJSONObject("data");
					DecimalFormat df = new DecimalFormat("###.##");

					double value = data.getDouble("value");

					IncomeManager incomeManager = IncomeManager
							.getInstance(context);
					IncomeSnapshot snapshot = incomeManager
							.getMemorySnapshot();
					double money = Double.parseDouble(snapshot.getMoney());

					snapshot.setMoney(df.format(money - value));
					incomeManager.saveMemorySnapshot(snapshot);

					Intent intent = new Intent(
							LGlobalConsts.BROADCAST_INCOME_ADD);
					intent.putExtra("value", 0.0 - value);
					context.sendBroadcast(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (response != null) {
								response.onSuccess(true);
							}
						}
					});
				}

			}
		});
	}

	/**
	 * Same flow as requestExchangeGoods but against the addFictitiousOrderForm endpoint, sending
	 * number and pay_name in place of address_id.
	 */
	public void requestExchangeVirtualGoods(String user_id, String product_id,
	        String product_formatId, String number, String pay_name, int num,
	        DataResponse<Boolean> response) {
		String url = LocalConsts.HOST
				+ "/LafengOrderReturn/addFictitiousOrderForm"
				+ ".json?user_id=" + user_id;

		String queryString = "&codeversion=" + LocalConsts.CODE_VERSION
				+ "&product_formatId=" + product_formatId + "&number=" + number
				+ "&pay_name=" + pay_name + "&num=" + num + "&product_id="
				+ product_id + "&appKey=" + LocalConsts.APP_KEY + "&imei="
				+ DeviceData.getImei(context) + "&packageName="
				+ context.getPackageName() + "&" + "market="
				+ SoftwareData.getMetaData("market", context) + "&" + "version="
				+ SoftwareData.getVersionName(context) + "&template="
				+ SoftwareData.getMetaData("template", context)
				+ "&templateVersion="
				+ SoftwareData.getMetaData("update", context);

		DownloadTask task = new DownloadTask();
		task.mIsSimple = true;
		task.isPost = true;
		task.queryString = queryString;
		task.mTag = "requestExchangeGoods" + System.currentTimeMillis();
		task.mId = "requestExchangeGoods" + System.currentTimeMillis();
		task.mUrl = url;
		task.cookiePath = AppPath.getCookiePath(context);
		task.cookieStatus = 2;
		DownloadCenter.getInstance(context).start(task,
		        new ApiResponseInserter() {
			@Override
			public void onErr(final int status, final String err) {
				super.onErr(status, err);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (response != null) {
							response.onErr(status, err);
						}
					}
				});
			}

			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t);
				try {
					JSONObject data = t.getJSONObject("data");
					DecimalFormat df = new DecimalFormat("###.##");
					double value = data.getDouble("value");
					IncomeManager incomeManager = IncomeManager
							.getInstance(context);
					IncomeSnapshot snapshot = incomeManager
							.getMemorySnapshot();
					double money = Double.parseDouble(snapshot.getMoney());
					snapshot.setMoney(df.format(money - value));
					incomeManager.saveMemorySnapshot(snapshot);
					Intent intent = new Intent(
							LGlobalConsts.BROADCAST_INCOME_ADD);
					intent.putExtra("value", 0.0 - value);
					context.sendBroadcast(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (response != null) {
								response.onSuccess(true);
							}
						}
					});
				}
			}
		});

	}
	/**
	 * Only a null user is refused here; unlike requestExchangeRates, an anonymous user still makes
	 * the request. All parameters go in the GET URL.
	 */
	public void requestGetExchangeList(ScreenUser user, int startPage,
	        int pageSize,
	        final DataResponse<List<ExchangeDetailBean>> response) {

		if (user == null) {
			if (response != null) {
				response.onErr(-9, "请先登录");
			}
			return;
		}
		String url = LocalConsts.HOST + "/LafengOrderReturn/getOrderForm"
				+ ".json";
		url += "?" + "user_id=" + user.getUserId() + "&packageName="
				+ context.getPackageName() + "&" + "market="
				+ SoftwareData.getMetaData("market", context) + "&" + "version="
				+ SoftwareData.getVersionName(context) + "&startPage="
				+ startPage + "&size=" + pageSize + "&appKey="
				+ LocalConsts.APP_KEY;
		DownloadTask task = new DownloadTask();
		task.mIsSimple = true;
		task.mTag = "requestGetExchangeList" + System.currentTimeMillis();
		task.mId = "requestGetExchangeList" + System.currentTimeMillis();
		task.mUrl = url;
		DownloadCenter.getInstance(context).start(task, new ApiResponseInserter() {
			@Override
			public void onErr(final int status, final String err) {
				super.onErr(status, err);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (response != null) {
							response.onErr(status, err);
						}
					}
				});
			}

			@Override
			public void onSuccess(final JSONObject t) {
				super.onSuccess(t);

				// Parsing happens inside the posted Runnable, so this reply is walked on the main
				// thread, unlike the catalogue request below.
				handler.post(new Runnable() {
					@Override
                    public void run() {
						List<ExchangeDetailBean> details = new ArrayList<ExchangeDetailBean>();
						try {
							// A JSON null data field yields an empty list; a missing data key
							// throws JSONException, which also ends in an empty list.
							if (!JSONObject.NULL.equals(t.get("data"))) {
								JSONArray array = t.getJSONArray("data");
								int len = array.length();
								// If element i fails to parse, the beans already built for 0..i-1
								// are still delivered, because finally always reports success.
								for (int i = 0; i < len; i++) {
									ExchangeDetailBean bean = new ExchangeDetailBean(
											array.getJSONObject(i));
									details.add(bean);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							if (response != null) {
								response.onSuccess(details);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Fetches a page of the goods catalogue for the stored user; UserManager.getUser() must return
	 * a user, since its create time and id are read without a null check.
	 */
	public void requestGetAllExchangeBean(int startPage, int pageSize,
	        final DataResponse<List<GoodsBean>> response) {
		String url = LocalConsts.HOST
				+ "/LafengOrderReturn/getAllShop"
				+ ".json";
		ScreenUser user = UserManager.getInstance(context).getUser();
		url += "?" + "startPage=" + startPage + "&size=" + pageSize + "&appKey="
				+ LocalConsts.APP_KEY + "&create_time="
				+ user.getCreateTime() + "&user_id=" + user.getUserId();
		// Removes every space from the whole URL, including those inside the create_time value.
		url = url.replace(" ", "");
		DownloadTask task = new DownloadTask();
		task.mIsSimple = true;
		task.mTag = "requestGetAllExchangeBean" + System.currentTimeMillis();
		task.mId = "requestGetAllExchangeBean" + System.currentTimeMillis();
		task.mUrl = url;
		DownloadCenter.getInstance(context).start(task, new ApiResponseInserter() {
			@Override
			public void onErr(final int status, final String err) {
				super.onErr(status, err);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (response != null) {
							response.onErr(status, err);
						}
					}
				});
			}
			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t);
				// Built on the callback thread and handed to the posted Runnable; a parse failure
				// delivers whatever was added before it, and a missing data array delivers an
				// empty list.
				final List<GoodsBean> exchanges = new ArrayList<GoodsBean>();
				try {
					JSONArray jArray = t.getJSONArray("data");
					int len = jArray.length();
					for (int i = 0; i < len; i++) {
						GoodsBean exchangeBean = new GoodsBean(
								jArray.getJSONObject(i));
						exchanges.add(exchangeBean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (response != null) {
								response.onSuccess(exchanges);
							}
						}

					});
				}
			}
		});
	}
	/**
	 * Loads one product's detail; here only the create time has its spaces stripped, not the whole
	 * URL.
	 */
	public void requestGetExchangeBeanById(String id, final DataResponse<GoodsDetailBean> response) {
		String url = LocalConsts.HOST + "/LafengOrderReturn/getProductById" + ".json";
		ScreenUser user = UserManager.getInstance(context).getUser();
		String creatime = user.getCreateTime().replace(" ", "");
		url += "?" + "productId=" + id + "&appKey="
				+ LocalConsts.APP_KEY + "&create_time="
				+ creatime + "&user_id=" + user.getUserId();
		DownloadTask task = new DownloadTask();
		task.mIsSimple = true;
		task.mTag = "requestGetAllExchangeBean" + System.currentTimeMillis();
		task.mId = "requestGetAllExchangeBean" + System.currentTimeMillis();
		task.mUrl = url;
		DownloadCenter.getInstance(context).start(task, new ApiResponseInserter() {
			@Override
			public void onErr(final int status, final String err) {
				super.onErr(status, err);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (response != null) {
							response.onErr(status, err);
						}
					}
				});
			}

			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t);
				try {
					final GoodsDetailBean bean = new GoodsDetailBean(t.getJSONObject("data"));

					handler.post(new Runnable() {

						@Override
						public void run() {
							if (response != null) {
								response.onSuccess(bean);
							}
						}

					});
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply is reported as onSuccess(null), not onErr; ExchangeManager
					// checks for that null before caching.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (response != null) {
								response.onSuccess(null);
							}
						}

					});
				}
			}
		});
	}
}
