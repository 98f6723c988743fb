/*
 * Binds rows of the exchange ranking list, recycling rows through a ViewHolder stored in the
 * view's tag. Each row shows the prize icon only when the share status equals SHARESTATUS_SUCCESS.
 * It also shows the user's avatar, a display name taken from the nickname or a masked phone, the
 * order date as MM-dd, and the ordered item's icon.
 */
package com.lf.mm.activity.content.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lf.mm.control.toplist.bean.ExchangeTopBean;
import com.lf.view.tools.imagecache.CircleImageView;
import com.lf.view.tools.imagecache.MyImageView;
import com.mobi.tool.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 兑换排行榜adapter
 */
public class RankListExchangeAdapter extends ArrayAdapter<ExchangeTopBean> {

    public RankListExchangeAdapter(Context context, int resource, List<ExchangeTopBean> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // This is inflated without a parent. Recycled rows keep their holder in the tag, so
            // findViewById runs once per row.
            convertView = View.inflate(getContext(), R.layout(getContext(), "ssmm_item_rankinglist_exchange"), null);
            viewHolder = new ViewHolder();

            viewHolder.ivUserIcon = (CircleImageView) convertView.findViewById(R.id(getContext(), "user_icon"));
            viewHolder.ivPrize = (ImageView) convertView.findViewById(R.id(getContext(), "prize_icon"));
            viewHolder.txtUserName = (TextView) convertView.findViewById(R.id(getContext(), "user_name"));
            viewHolder.txtUserTime = (TextView) convertView.findViewById(R.id(getContext(), "user_time"));
            viewHolder.ivOrderDetailIcon = (MyImageView) convertView.findViewById(R.id(getContext(), "order_detail_icon"));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ExchangeTopBean item = getItem(position);

        // Both visibilities are set because a recycled row may carry the other state.
        if (item.getShareStatus() != ExchangeTopBean.SHARESTATUS_SUCCESS) {
            viewHolder.ivPrize.setVisibility(View.GONE);
        } else {
            viewHolder.ivPrize.setVisibility(View.VISIBLE);
        }

        viewHolder.ivUserIcon.setImagePath(item.getIcon());

        // A non-blank nickname is used as the name. Otherwise the phone is masked, keeping
        // characters 0–2 and 7–10, so "12345678901" becomes "123****8901". If both are blank, the
        // name text is not touched.
        if (item.getNick() != null && !"".equals(item.getNick().trim())) {
            viewHolder.txtUserName.setText(item.getNick());
        } else {
            if (item.getPhone() != null && !"".equals(item.getPhone().trim())) {
                String phone = item.getPhone();
                String maskedPhone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
                viewHolder.txtUserName.setText(maskedPhone);
            }
        }

        // The order time is read as epoch milliseconds and formatted in the device's default time
        // zone, so 1 March shows as "03-01".
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        viewHolder.txtUserTime.setText(sdf.format(new Date(item.getOrderTime())));
        viewHolder.ivOrderDetailIcon.setImagePath(item.getOrderDetailIcon());
        return convertView;
    }

    class ViewHolder {
        private CircleImageView ivUserIcon;
        private ImageView ivPrize;
        private TextView txtUserName;
        private TextView txtUserTime;
        private MyImageView ivOrderDetailIcon;
    }
}
