/*
 * Lists friends as ranked rows that show an icon, rank, name and income, with the first row in a
 * larger layout. A FriendBean whose id is ID_INCOME_RULE becomes a special income-rule row, which
 * opens WebActivity on the third entry of HelpManager's apprentice help list when tapped. Each
 * call to getView inflates a new row view instead of reusing convertView.
 */
package com.lf.mm.activity.content.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lf.mm.activity.content.help.HelpBean;
import com.lf.mm.activity.content.help.HelpManager;
import com.lf.mm.control.user.bean.FriendBean;
import com.lf.view.tools.activity.WebActivity;
import com.lf.view.tools.imagecache.CircleImageView;
import com.mobi.tool.R;

import java.util.List;

public class FriendAdapter extends ArrayAdapter<FriendBean> {

	public FriendAdapter(Context context, int textViewResourceId,
			List<FriendBean> objects) {
		super(context, textViewResourceId, objects);
	}

	// 收入规则
	public final static String ID_INCOME_RULE = "id_income_rule";

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FriendBean lFriendBean = getItem(position);

		// getId() must not be null here, since equals is called on it.
		if (lFriendBean.getId().equals(ID_INCOME_RULE)) {

			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout(getContext(), "ssmm_item_friend_income_rule"),
					null);

			View.OnClickListener lListener = new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// 跳往收入规则
					HelpBean lHelpBean = HelpManager
							.getHelpGetApprenticeItems(getContext()).get(2);

					Intent lToRuleDetailIntent = new Intent();
					Bundle lDetailBundle = new Bundle();
					// The fixed title and the help entry's web URI go to WebActivity under the
					// keys "title" and "showUri".
					lDetailBundle.putString("title", "规则详情");
					lDetailBundle.putString("showUri", lHelpBean.getWebUri());
					lToRuleDetailIntent.putExtras(lDetailBundle);
					lToRuleDetailIntent.setClass(getContext(),
							WebActivity.class);
					getContext().startActivity(lToRuleDetailIntent);

				}
			};

			convertView.setOnClickListener(lListener);

		} else {

			FriendViewCache lCache = null;

			// Only position 0 gets the big layout; the rank still comes from position + 1, so the
			// big row shows rank 1.
			if (position == 0) {

				lCache = new FriendViewCache();

				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout(getContext(), "ssmm_item_friend_list_big"),
						null);

			} else {

				lCache = new FriendViewCache();

				convertView = LayoutInflater
						.from(getContext())
						.inflate(
								R.layout(getContext(),
										"ssmm_item_friend_list_small"), null);

			}

			lCache.mIconImage = (CircleImageView) convertView
					.findViewById(R.id(getContext(), "image_friend_icon"));

			lCache.mNum = (TextView) convertView.findViewById(R.id(getContext(),
					"text_num"));

			lCache.mFriendName = (TextView) convertView
					.findViewById(R.id(getContext(), "text_friend_name"));

			lCache.mIncomeText = (TextView) convertView
					.findViewById(R.id(getContext(), "text_friend_income"));

			// The view was inflated with no parent, so list params for full width and content
			// height are set here.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			convertView.setTag(lCache);

			lCache.mIconImage.setImagePath(lFriendBean.getIconUrl());

			// Ranks below 10 get two trailing spaces: position 0 shows "1  ", and position 9 shows
			// "10" with none.
			if (position + 1 < 10) {// 小于10前面加空格

				lCache.mNum.setText(new StringBuilder().append(position + 1)
						.append("  ").toString());

			} else {

				lCache.mNum.setText(new StringBuilder().append(position + 1)
						.toString());

			}

			lCache.mFriendName.setText(lFriendBean.getName());

			// The income is turned into text through StringBuilder, so whatever getIncome returns
			// shows in its string form.
			lCache.mIncomeText.setText(new StringBuilder().append(
					lFriendBean.getIncome()).toString());

		}

		return convertView;
	}

	public class FriendViewCache {

		public CircleImageView mIconImage;
		public TextView mFriendName;// 朋友昵称
		public TextView mIncomeText;// 收入
		public TextView mNum;// 排名

	}

}
