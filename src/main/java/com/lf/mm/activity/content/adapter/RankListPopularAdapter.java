/*
 * Fills a popularity ranking list: each row shows the 1-based rank, avatar, name, days since
 * registration and invite count taken from a FriendTopBean. The first row uses an enlarged layout
 * and is rebuilt on every call. Later rows reuse their views through a ViewHolder stored as the
 * view's tag. For later rows, the rank colour depends on whether the row belongs to the user
 * returned by UserManager.
 */
package com.lf.mm.activity.content.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lf.controler.tools.SaveTime;
import com.lf.mm.control.toplist.bean.FriendTopBean;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.ScreenUser;
import com.lf.view.tools.imagecache.CircleImageView;
import com.mobi.tool.R;

import java.util.List;

public class RankListPopularAdapter extends ArrayAdapter<FriendTopBean> {

	public RankListPopularAdapter(Context context, int resource,
			List<FriendTopBean> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Position 0 always inflates the enlarged layout and ignores convertView. It never sets a
		// tag, so its holder lives only for this call.
		if (position == 0) {// 第一项放大显示
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout(getContext(), "ssmm_item_rankinglist_popular_enlarge"), null);
			viewHolder = new ViewHolder();
			viewHolder.txtIndex = (TextView) convertView.findViewById(R.id(getContext(), "user_index"));
			viewHolder.ivUserIcon = (CircleImageView) convertView.findViewById(R.id(getContext(), "user_icon"));
			viewHolder.txtUserName = (TextView) convertView.findViewById(R.id(getContext(), "user_name"));
			viewHolder.txtUserTime = (TextView) convertView.findViewById(R.id(getContext(), "user_time"));
			viewHolder.txtUserInfo = (TextView) convertView.findViewById(R.id(getContext(), "msg_info"));
		} else {
			// The tag is checked as well as null because the untagged enlarged first row may be
			// handed back for another position; it is then replaced with a normal row instead of
			// being cast.
			if (convertView!=null && convertView.getTag() != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout(getContext(), "ssmm_item_rankinglist_popular"), null);
				viewHolder = new ViewHolder();
				viewHolder.txtIndex = (TextView) convertView.findViewById(R.id(getContext(), "user_index"));
				viewHolder.ivUserIcon = (CircleImageView) convertView.findViewById(R.id(getContext(), "user_icon"));
				viewHolder.txtUserName = (TextView) convertView.findViewById(R.id(getContext(), "user_name"));
				viewHolder.txtUserTime = (TextView) convertView.findViewById(R.id(getContext(), "user_time"));
				viewHolder.txtUserInfo = (TextView) convertView.findViewById(R.id(getContext(), "msg_info"));
				// Tagging lets the next call for a normal row skip inflation and all five
				// findViewById lookups.
				convertView.setTag(viewHolder);
			}
		}

		//获取数据项
		FriendTopBean bean = this.getItem(position);
		//排行位序
		viewHolder.txtIndex.setText(String.valueOf(position+1));
		
		//首个列表项不设置文本字体颜色
		if(position != 0){
			//当前用户信息
			ScreenUser user = UserManager.getInstance(getContext()).getUser();
			// When getUser returns null, the index colour is not set here and stays as the layout
			// or a reused row left it.
			if (user != null) {
				//判断列表项信息是否为当前用户信息，据此设置排行位序字体颜色
				if(bean.getUserId().equals(user.getUserId())){
					// The current user's own row gets ssmm_color_text_4 so it stands out; every
					// other row gets ssmm_color_text_5.
					viewHolder.txtIndex.setTextColor(getContext().getResources().getColor(R.color(getContext(), "ssmm_color_text_4")));
				}else{
					viewHolder.txtIndex.setTextColor(getContext().getResources().getColor(R.color(getContext(), "ssmm_color_text_5")));
				}
			}
		}

		//user icon
		viewHolder.ivUserIcon.setImagePath(bean.getIcon());

		//user name
		if ((bean.getNick() != null)&&!"".equals(bean.getNick().trim())) {
			viewHolder.txtUserName.setText(bean.getNick());
		} else if ((bean.getPhone() != null)&&!"".equals(bean.getPhone().trim())){
			String phone = bean.getPhone();
			// Falls back to a masked phone when the nick is null or blank. It assumes at least 11
			// characters and keeps characters 0-2 and 7-10, e.g. 12345678901 becomes 123****8901.
			String maskedPhone = phone.substring(0, 3) + "****"
					+ phone.substring(7, 11);
			viewHolder.txtUserName.setText(maskedPhone);
		}

		//user time
		//根据注册时间与当前时间的时间差，计算使用APP的天数
		long createTime = bean.getCreateTime();
		// Elapsed milliseconds are divided by 86,400,000 and truncated, e.g. 50 hours gives 2 days
		// and 20 hours gives 0.
		int useDay = (int) ((SaveTime.getInstance(getContext()).currentTimeMillis() - createTime) / (1000 * 3600 * 24));
		// A user registered less than a day ago is shown as having used the app for 1 day, never
		// 0.
		if(useDay == 0){
			useDay = 1;
		}
		viewHolder.txtUserTime.setText("使用了" + useDay + "天");

		//邀请人数
		viewHolder.txtUserInfo.setText(String.valueOf(bean.getFriendNum()) + "人");

		return convertView;
	}

	/**
	 * Caches the row's five views so reused rows skip findViewById.
	 */
	class ViewHolder {
		private TextView txtIndex;//位序
		private CircleImageView ivUserIcon;//用户icon
		private TextView txtUserName;//用户名称
		private TextView txtUserTime;//使用时间（天）
		private TextView txtUserInfo;//邀请人数
	}

}
