/*
 * Lists delivery addresses as rows that show the full address, the recipient's name and the phone,
 * in one of two layouts chosen once at construction. In selection mode each row has a check image
 * that shows "on" only for the row at the selected index, and setSelectedIndex redraws the list to
 * move it. Otherwise rows use the arrow layout and have no check image. Row views are found once
 * and kept in an AddressCache in the view's tag.
 */
package com.lf.mm.activity.content.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lf.mm.control.user.bean.AddressBean;
import com.mobi.tool.R;

import java.util.List;

public class AddressAdapter extends ArrayAdapter<AddressBean> {

	/**
	 * Fixed at construction; it decides both which layout is inflated and whether a selection
	 * change triggers a redraw.
	 */
	private boolean mSelectionEvent = false;
	/**
	 * Starts at 0, so the first row shows as selected until setSelectedIndex is called.
	 */
	private int mSelectedIndex = 0;
	
	public AddressAdapter(Context context, boolean selectionEvent, List<AddressBean> objects) {
		// Resource id 0 is passed because getView inflates its own layouts.
		super(context, 0, objects);
		mSelectionEvent = selectionEvent;
	}
	
	public void setSelectedIndex(int index) {
		mSelectedIndex = index;
		if (mSelectionEvent) {
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		AddressCache mAddressCache;
		
		if (convertView == null) {
			
			mAddressCache = new AddressCache();
			
			if (mSelectionEvent) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout(getContext(), "layout_goods_address_item_check"), null);
				
				// Only the check layout has this image; in arrow mode the field stays null, and
				// the null test below relies on that.
				mAddressCache.mCheckImage = (ImageView) convertView.findViewById(R.id(getContext(), "goods_address_item_image_check"));
				
			}else {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout(getContext(), "layout_goods_address_item_arrow"), null);
				
			}
			
			mAddressCache.mCompletedText = (TextView) convertView.findViewById(R.id(getContext(), "goods_address_item_text_message_deliver"));
			
			mAddressCache.mDeliverName = (TextView) convertView.findViewById(R.id(getContext(), "goods_address_item_text_message_name"));
			
			mAddressCache.mDeliverPhone = (TextView) convertView.findViewById(R.id(getContext(), "goods_address_item_text_message_phone"));
			
			convertView.setTag(mAddressCache);
			
			// The view was inflated with no parent, so it has no list layout params; these give
			// the row full width and its content's height.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}else {
			mAddressCache = (AddressCache) convertView.getTag();
		}
		
		// The parts are joined with no separator, in province, city, district, street order.
		String completedAddress = new StringBuilder().append(getItem(position).getProvince()).append(getItem(position).getCity()).append(getItem(position).getDistrict()).append(getItem(position).getmAddress()).toString();
		mAddressCache.mCompletedText.setText(completedAddress);
		mAddressCache.mDeliverName.setText(getItem(position).getmName());
		mAddressCache.mDeliverPhone.setText(getItem(position).getmPhone());
		
		if (mAddressCache.mCheckImage != null) {
			
			if (position == mSelectedIndex) {
				
				mAddressCache.mCheckImage.setImageResource(R.drawable(getContext(), "ssmm_image_choose_on"));
			}else {
				mAddressCache.mCheckImage.setImageResource(R.drawable(getContext(), "ssmm_image_choose_off"));
			}
		}
		
		return convertView;
	}
	
	public class AddressCache {
		/** 完整的地址，地址 */
		public TextView mCompletedText;
		/** 收件人的电话 */
		public TextView mDeliverPhone;
		/** 收件人的姓名 */
		public TextView mDeliverName;
		/** 选择地址时的选择图标 */
		public ImageView mCheckImage;
	}

}
