/*
 * Shows exchange records as list rows in one of two layouts: a store layout for type "3" and a
 * recharge layout for every other type. getView builds a row once through
 * createViewByExchangeHistory and keeps its views in a HistoryCache in the tag. It then binds the
 * record with showExchangePrice or showExchangeStore. Both binders set the status text and colors
 * from the record's status, and only a successful exchange makes the share-order text open
 * ExchangeSuccessActivity. getItemViewType maps the types onto the two layouts, so a recycled row
 * comes back with the layout its record needs.
 */
package com.lf.mm.activity.content.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lf.mm.activity.content.exchange.ExchangeSuccessActivity;
import com.lf.mm.control.exchange.bean.ExchangeDetailBean;
import com.mobi.tool.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Rows for exchange records, with two layouts chosen by type. Type "3" uses the store layout; "5",
 * "6", "电子券", "7" and any other type use the recharge layout.
 */
public class ExchangeHistoryAdapter extends ArrayAdapter<ExchangeDetailBean> {

	public static final String TAG = "ExchangeHistoryAdapter";

	/**
	 * Created on the first successful row and reused by every later row; it only starts
	 * ExchangeSuccessActivity, so it needs no row data.
	 */
	private View.OnClickListener mOnClickListener;

	public ExchangeHistoryAdapter(Context context, int resource,
			List<ExchangeDetailBean> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ExchangeDetailBean lDetailBean = getItem(position);

		HistoryCache lCache = null;

		if (convertView == null) {

			lCache = new HistoryCache();

			// The layout is chosen from this record's type; a recycled convertView is used as it
			// is, and getItemViewType keeps recycled views among rows of the same layout.
			convertView = createViewByExchangeHistory(lCache, lDetailBean);

			convertView.setTag(lCache);

		} else {

			lCache = (HistoryCache) convertView.getTag();

		}

		// The same type grouping as in createViewByExchangeHistory: every type but the store's "3"
		// ("5", "6", "电子券", "7" and any other) is bound as a recharge record.
		if (!"3".equals(lDetailBean.getType())) {// 5表示充值
			// 6表示Q币
			showExchangePrice(lCache, lDetailBean);
		} else if ("3".equals(lDetailBean.getType())) {// 表示商城的商品兑换

			showExchangeStore(lCache, lDetailBean);
		}

		return convertView;
	}

	/**
	 * Inflates the layout for the record's type and fills only the cache fields that layout has.
	 * The recharge layout fills the phone and tip text but not the specification, and the store
	 * layout fills the specification but not the phone or tip. Each binder reads only the fields
	 * its layout filled.
	 */
	private View createViewByExchangeHistory(HistoryCache cache, ExchangeDetailBean bean) {
		
		View lView = null;
		
		// "5", "6", "电子券", "7" and any type other than "3", which would otherwise get no view.
		if (!"3".equals(bean.getType())) {// 5表示充值
			// 6表示Q币

			lView = LayoutInflater.from(getContext()).inflate(
					R.layout(getContext(), "ssmm_item_exchange_history"), null);

			cache.mSrcImage = (ImageView) lView.findViewById(R.id(getContext(), "exchange_history_image_icon"));

			cache.mTitleText = (TextView) lView.findViewById(R.id(getContext(), "exchange_history_text_title"));

			cache.mTimeText = (TextView) lView.findViewById(R.id(getContext(), "exchange_history_text_time"));

			cache.mPhoneText = (TextView) lView.findViewById(R.id(getContext(), "exchange_history_text_phone"));

			cache.mStatusText = (TextView) lView.findViewById(R.id(getContext(), "exchange_history_text_status"));

			cache.mTipText = (TextView) lView.findViewById(R.id(getContext(), "exchange_history_txt_tip"));
			
			cache.mContentText = (TextView) lView.findViewById(R.id(getContext(), "exchange_history_txt_content"));

			cache.mShareOrder = (TextView) lView.findViewById(R.id(getContext(), "exchange_history_recharge_shareorder"));

		} else if ("3".equals(bean.getType())) {// 表示商城的商品兑换

			lView = LayoutInflater.from(getContext()).inflate(
					R.layout(getContext(), "ssmm_item_exchange_history_store"),
					null);

			cache.mSrcImage = (ImageView) lView.findViewById(R.id(getContext(),
					"exchange_history_store_image_icon"));

			cache.mTitleText = (TextView) lView.findViewById(R.id(getContext(),
					"exchange_history_store_text_title"));

			cache.mSpecification = (TextView) lView.findViewById(R.id(
					getContext(), "exchange_history_store_text_specification"));

			cache.mTimeText = (TextView) lView.findViewById(R.id(getContext(),
					"exchange_history_store_text_time"));

			cache.mStatusText = (TextView) lView.findViewById(R.id(getContext(),
					"exchange_history_store_checkstatus"));

			cache.mContentText = (TextView) lView.findViewById(R.id(getContext(),
					"exchange_history_store_txt_content"));

			cache.mShareOrder = (TextView) lView.findViewById(R.id(getContext(),
					"exchange_history_store_shareorder"));

		}

		// The view was inflated with no parent, so it gets full-width, content-height list params
		// here.
		lView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		return lView;
	}

	/**
	 * Binds a recharge-layout row: the status, tip and content from the status, then the title,
	 * order date, a fixed icon and the address text in the phone field.
	 */
	private void showExchangePrice(HistoryCache cache, ExchangeDetailBean bean) {
		
		// Only the phone text color depends on type: "5" and "6" share one color, and every other
		// recharge type gets another.
		if (bean.getType().equals("5")) {// 充值话费

			cache.mPhoneText.setTextColor(getContext().getResources().getColor(
					R.color(getContext(), "ssmm_color_text_3")));

		} else if (bean.getType().equals("6")) {// Q币充值

			cache.mPhoneText.setTextColor(getContext().getResources().getColor(
					R.color(getContext(), "ssmm_color_text_3")));

		} else {

			cache.mPhoneText.setTextColor(getContext().getResources().getColor(
					R.color(getContext(), "ssmm_color_text_4")));

		}

		if ("兑换成功".equals(bean.getStatus())) {

			cache.mStatusText.setText("兑换成功");

			cache.mStatusText.setTextColor(getContext().getResources()
					.getColor(R.color(getContext(), "ssmm_color_text_4")));

			// Success is the only state that makes the share text clickable.
			setClickListener(cache.mShareOrder);

			cache.mTipText.setText("到帐时间：");

			cache.mTipText.setTextColor(getContext().getResources().getColor(
					R.color(getContext(), "ssmm_color_text_5")));

			final String RANGE_TIME = "10分钟左右";

			// The finish time is expected as "yyyy-MM-dd HH:mm:ss" and is shown as "MM-dd HH:mm";
			// a null or unparsable value leaves lDate null.
			String lText = bean.getOrderFinishTime();

			SimpleDateFormat lSourceFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat lTargetFormat = new SimpleDateFormat("MM-dd HH:mm");

			String lDate = null;

			if (lText != null) {

				try {
					lDate = lTargetFormat.format(lSourceFormat.parse(lText));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Without a usable finish time the content is only the arrival range and "到账。"; with
			// one, the shortened time and "充值，" come first.
			if (lDate == null) {

				lText = RANGE_TIME + "到账。";

			} else {
				lText = new StringBuilder().append(lDate).append("充值，")
						.append(RANGE_TIME).append("到账。").toString();

			}

			cache.mContentText.setText(lText);

			cache.mContentText.setTextColor(getContext().getResources()
					.getColor(R.color(getContext(), "ssmm_color_text_5")));
		} else if ("兑换失败".equals(bean.getStatus())) {

			cache.mStatusText.setText("兑换失败");

			cache.mStatusText.setTextColor(getContext().getResources()
					.getColor(R.color(getContext(), "ssmm_color_text_5")));

			// The listener is cleared because a recycled view may still hold it from an earlier
			// success row.
			cache.mShareOrder.setOnClickListener(null);

			cache.mTipText.setTextColor(getContext().getResources().getColor(
					R.color(getContext(), "ssmm_color_text_4")));

			cache.mTipText.setText("失败原因：");

			cache.mContentText.setTextColor(getContext().getResources()
					.getColor(R.color(getContext(), "ssmm_color_text_4")));

			cache.mContentText.setText(bean.getFailReason());

		} else if ("审核中".equals(bean.getStatus())) {// 审核中

			cache.mStatusText.setText("审核中");

			cache.mStatusText.setTextColor(getContext().getResources()
					.getColor(R.color(getContext(), "ssmm_color_text_22")));

			cache.mShareOrder.setOnClickListener(null);

			cache.mTipText.setText("审核周期：");
			
			cache.mTipText.setTextColor(getContext().getResources().getColor(
					R.color(getContext(), "ssmm_color_text_5")));

			cache.mContentText.setText("2~3个工作日，周末不审核。");

			cache.mContentText.setTextColor(getContext().getResources()
					.getColor(R.color(getContext(), "ssmm_color_text_5")));
		}  else {
			cache.mStatusText.setText("兑换失败");

			cache.mStatusText.setTextColor(getContext().getResources()
					.getColor(R.color(getContext(), "ssmm_color_text_5")));
		}

		// lPart and the prefix are the same string. Every copy of it in the product format is
		// removed and one copy is put in front, so it appears once: for a prefix P, both "P10元"
		// and "10元" give "P10元".
		String lPart = getContext().getResources().getString(
				R.string(getContext(), "ssmm_exchange"));

		String lExchange = getContext().getResources().getString(
				R.string(getContext(), "ssmm_exchange"))
				+ bean.getProductFormat().replace(lPart, "");

		cache.mTitleText.setText(lExchange);

		// Keeps the part of the order time before the first space. With no space, indexOf gives -1
		// and substring throws, as a null time does; the catch then shows the raw value.
		try {

			cache.mTimeText.setText(bean.getOrderTime().substring(0,
					bean.getOrderTime().indexOf(" ")));

		} catch (Exception e) {
			cache.mTimeText.setText(bean.getOrderTime());
		}

		// Every recharge row uses the same phone icon, whatever its type.
		cache.mSrcImage.setImageDrawable(getContext().getResources()
				.getDrawable(
						R.drawable(getContext(),
								"ssmm_image_exchange_history_phone")));

		cache.mPhoneText.setText(bean.getAddess());
	}

	/**
	 * Binds a store-layout row: the title from the order name, the order date trimmed as in
	 * showExchangePrice, the status and description, then a spec line of price, format and count.
	 */
	private void showExchangeStore(HistoryCache cache, ExchangeDetailBean bean) {

		cache.mTitleText.setText(bean.getOrderName());

		try {

			cache.mTimeText.setText(bean.getOrderTime().substring(0,
					bean.getOrderTime().indexOf(" ")));

		} catch (Exception e) {

			cache.mTimeText.setText(bean.getOrderTime());
		}

		if ("兑换成功".equals(bean.getStatus())) {

			cache.mStatusText.setText("兑换成功");

			cache.mStatusText.setTextColor(getContext().getResources()
					.getColor(R.color(getContext(), "ssmm_color_text_4")));

			setClickListener(cache.mShareOrder);

			cache.mContentText.setTextColor(getContext().getResources()
					.getColor(R.color(getContext(), "ssmm_color_text_5")));

			// For both success and failure the record's description is the content; this layout
			// has no tip text.
			cache.mContentText.setText(bean.getDesc());

		} else if ("兑换失败".equals(bean.getStatus())) {

			cache.mStatusText.setText("兑换失败");

			cache.mStatusText.setTextColor(getContext().getResources()
					.getColor(R.color(getContext(), "ssmm_color_text_5")));

			cache.mShareOrder.setOnClickListener(null);

			cache.mContentText.setTextColor(getContext().getResources()
					.getColor(R.color(getContext(), "ssmm_color_text_4")));

			cache.mContentText.setText(bean.getDesc());

		} else if ("审核中".equals(bean.getStatus())) {// 审核中

			cache.mStatusText.setText("审核中");

			cache.mStatusText.setTextColor(getContext().getResources()
					.getColor(R.color(getContext(), "ssmm_color_text_22")));

			cache.mShareOrder.setOnClickListener(null);

			cache.mContentText.setTextColor(getContext().getResources()
					.getColor(R.color(getContext(), "ssmm_color_text_5")));

			StringBuilder lContent = new StringBuilder();// 审核中的内容

			lContent.append("2~3个工作日，周末不审核。");

			cache.mContentText.setText(lContent.toString());

		} else {
			cache.mStatusText.setText("兑换失败");

			cache.mStatusText.setTextColor(getContext().getResources()
					.getColor(R.color(getContext(), "ssmm_color_text_5")));
		}

		// The line is "¥ " + price + " " + format + " ", plus "×count" when the count is above 0.
		// Price "9.9", format "红色" and number "2" give "¥ 9.9 红色 ×2"; number "0" gives "¥ 9.9 红色
		// ".
		StringBuilder lOrderDetail = new StringBuilder();
		String lPrice = bean.getPrice();
		lOrderDetail.append("¥ ").append(lPrice).append(" ");
		String lSpecification = bean.getProductFormat();
		lOrderDetail.append(lSpecification).append(" ");
		String lNumber = bean.getNumber();
		// Integer.valueOf needs a decimal integer string; anything else, null included, throws
		// NumberFormatException out of getView.
		if (Integer.valueOf(lNumber) > 0) {
			lOrderDetail.append("×" + lNumber);
		}
		cache.mSpecification.setText(lOrderDetail.toString());
		cache.mSrcImage
				.setImageDrawable(getContext().getResources().getDrawable(
						R.drawable(getContext(), "ssmm_image_shopping_cart")));

	}

	/**
	 * The listener is made on first use and then shared by every row.
	 */
	private void setClickListener(final View v) {

		if (mOnClickListener == null) {

			mOnClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					Intent lIntent = new Intent(getContext(), ExchangeSuccessActivity.class);

					getContext().startActivity(lIntent);
				}
			};
		}
		v.setOnClickListener(mOnClickListener);
	}

	/**
	 * Must use the same grouping as createViewByExchangeHistory so a recycled view has the cache
	 * fields its row needs. Other types get IGNORE_ITEM_VIEW_TYPE, so such rows are not
	 * recycled.
	 */
	@Override
	public int getItemViewType(int position) {

		ExchangeDetailBean lDetailBean = getItem(position);

		// Type 0 is the recharge layout and 1 is the store layout; both values must stay below
		// getViewTypeCount.
		if ("5".equals(lDetailBean.getType())
				|| "6".equals(lDetailBean.getType())
				|| "电子券".equals(lDetailBean.getType())
				|| "7".equals(lDetailBean.getType())) {// 5表示充值
			// 6表示Q币

			return 0;

		} else if ("3".equals(lDetailBean.getType())) {// 表示商城的商品兑换

			return 1;
		}

		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {

		// Counts types 0 and 1 from getItemViewType; IGNORE_ITEM_VIEW_TYPE is not counted.
		return 2;
	}

	/**
	 * One set of views per row, held in the row's tag; which fields are filled depends on the
	 * layout, as set in createViewByExchangeHistory.
	 */
	public class HistoryCache {
		public ImageView mSrcImage;// 图片
		public TextView mTitleText;// 标题
		public TextView mSpecification;// 商品的规格
		public TextView mPhoneText;// 电话
		public TextView mTimeText;// 时间
		public TextView mStatusText;// 审核状态
		public TextView mContentText;// 商品兑换的内容（或根据失败原因，或审核中的内容，或兑换成功的内容）
		public TextView mShareOrder;// 晒单的实现
		/**
		 * Filled only by the recharge layout; holds the label shown before the content text, such
		 * as the arrival-time or failure-reason label.
		 */
		public TextView mTipText;

	}

}
