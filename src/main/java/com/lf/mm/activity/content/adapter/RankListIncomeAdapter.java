/*
 * Binds rows of the income ranking list. The first row uses an enlarged layout and every other row
 * uses the normal one. Each row shows the rank number, the avatar, a nickname or masked phone, the
 * days since the user was created, and the money amount. Outside the top row, the rank number is
 * coloured differently when the row belongs to the user currently logged in through UserManager.
 */
package com.lf.mm.activity.content.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lf.controler.tools.SaveTime;
import com.lf.mm.control.toplist.bean.IncomeTopBean;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.ScreenUser;
import com.lf.view.tools.imagecache.CircleImageView;
import com.mobi.tool.R;

import java.util.List;

/***
 * 收益排行Adapter
 *
 */
public class RankListIncomeAdapter extends ArrayAdapter<IncomeTopBean> {

    public RankListIncomeAdapter(Context context, int resource, List<IncomeTopBean> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The top row is inflated fresh every time and never gets a tag. This keeps its enlarged
        // view from being reused as a normal row.
        if (position == 0) {
            convertView = View.inflate(getContext(), R.layout(getContext(), "ssmm_item_rankinglist_income_enlarge"), null);
            viewHolder = new ViewHolder();

            viewHolder.txtIndex = (TextView) convertView.findViewById(R.id(getContext(), "user_index"));
            viewHolder.ivUserIcon = (CircleImageView) convertView.findViewById(R.id(getContext(), "user_icon"));
            viewHolder.txtUserName = (TextView) convertView.findViewById(R.id(getContext(), "user_name"));
            viewHolder.txtUserTime = (TextView) convertView.findViewById(R.id(getContext(), "user_time"));
            viewHolder.txtUserInfo = (TextView) convertView.findViewById(R.id(getContext(), "msg_info"));
        } else {
            // A recycled view without a tag can only be the enlarged top row, so it is discarded
            // and a normal row is inflated.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(getContext(), R.layout(getContext(), "ssmm_item_rankinglist_income"), null);
                viewHolder = new ViewHolder();

                viewHolder.txtIndex = (TextView) convertView.findViewById(R.id(getContext(), "user_index"));
                viewHolder.ivUserIcon = (CircleImageView) convertView.findViewById(R.id(getContext(), "user_icon"));
                viewHolder.txtUserName = (TextView) convertView.findViewById(R.id(getContext(), "user_name"));
                viewHolder.txtUserTime = (TextView) convertView.findViewById(R.id(getContext(), "user_time"));
                viewHolder.txtUserInfo = (TextView) convertView.findViewById(R.id(getContext(), "msg_info"));

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
        }

        IncomeTopBean item = getItem(position);

        // Ranks are 1-based: position 0 shows "1".
        viewHolder.txtIndex.setText(String.valueOf(position + 1));

        // The colour is set only for normal rows and only while someone is logged in. The matching
        // row gets colour 4 and every other row gets colour 5, so recycled rows do not keep a
        // highlight.
        if (position != 0) {
            ScreenUser screenUser = UserManager.getInstance(getContext()).getUser();

            if (screenUser != null) {

                if (item.getUserId().equals(screenUser.getUserId())) {
                    viewHolder.txtIndex.setTextColor(getContext().getResources().getColor(R.color(getContext(), "ssmm_color_text_4")));
                } else {
                    viewHolder.txtIndex.setTextColor(getContext().getResources().getColor(R.color(getContext(), "ssmm_color_text_5")));
                }
            }
        }

        viewHolder.ivUserIcon.setImagePath(item.getIcon());
        // The name falls back from nickname to a masked phone, the same way as in the exchange
        // list. For example, "12345678901" shows as "123****8901".
        if (item.getNick() != null && !"".equals(item.getNick().trim())) {
            viewHolder.txtUserName.setText(item.getNick());
        } else {
            if (item.getPhone() != null && !"".equals(item.getPhone().trim())) {
                String phone = item.getPhone();
                String maskedPhone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
                viewHolder.txtUserName.setText(maskedPhone);
            }
        }

        long createTime = item.getCreateTime();

        // Whole days are the elapsed milliseconds from SaveTime divided by 86,400,000 and
        // truncated. For example, 36 hours gives 1 and 12 hours gives 0.
        int useDay = (int) ((SaveTime.getInstance(getContext()).currentTimeMillis() - createTime) / (24 * 3600 * 1000));
        // A result of 0 is raised to 1, so a user created today shows "1 day" instead of "0 days".
        if (useDay == 0) {
            useDay = 1;
        }

        viewHolder.txtUserTime.setText("使用了" + useDay + "天");
        // The money is shown after a yuan sign, as stored on the bean with no formatting.
        viewHolder.txtUserInfo.setText("￥" + item.getMoney());

        return convertView;
    }

    class ViewHolder {
        private TextView txtIndex;
        private CircleImageView ivUserIcon;
        private TextView txtUserName;
        private TextView txtUserTime;
        private TextView txtUserInfo;
    }
}
