/*
 * Binds information items to list rows, showing each item's icon, title and date. Rows reuse their
 * inflated views through a ViewHolder kept in the view's tag.
 */
package com.lf.moneylock.lockscreen.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.moneylock.infomation.Information;
import com.lf.view.tools.FenYeAdapter;
import com.lf.view.tools.imagecache.MyImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Information1Adapter extends FenYeAdapter<Information> {
    /**
     * Only the day is shown; any time of day in the timestamp is dropped.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public Information1Adapter(Context context, ArrayList<Information> array) {
        super(context, array);
    }

    @Override
    public View getView(int position, View convertView) {
        Information1Adapter.ViewHolder holder = null;
        Information information = getItem(position);
        // Finding the child views happens only on first inflation. A recycled row gets them back
        // from its tag.
        if (convertView == null) {
            holder = new Information1Adapter.ViewHolder();
            convertView = View.inflate(getContext(),
                    App.layout("ml_layout_item_information_1"), null);

            holder.mImageIcon = (MyImageView) convertView.findViewById(App
                    .id("information_icon"));
            holder.mTextTitle = (TextView) convertView.findViewById(App
                    .id("information_title"));
            holder.mTextTime = (TextView) convertView.findViewById(App
                    .id("information_time"));
            convertView.setTag(holder);
        } else {
            holder = (Information1Adapter.ViewHolder) convertView.getTag();
        }
        holder.mImageIcon.setImagePath(information.mIconUrl);
        holder.mTextTitle.setText(information.mTitle);
        //格式化时间戳
        if (information.mTime != null) {
            try {
                // mTime is taken to be seconds, so "000" is appended to get milliseconds. For
                // example "1500000000" becomes 1500000000000 before formatting. A non-numeric
                // value throws, and the raw string is shown instead.
                long time = Long.parseLong(information.mTime + "000");
                holder.mTextTime.setText(mDateFormat.format(new Date(time)));
            } catch (Exception e) {
                holder.mTextTime.setText(information.mTime);
            }
        }
        return convertView;
    }

    public class ViewHolder {
        private MyImageView mImageIcon;
        private TextView mTextTitle;
        private TextView mTextTime;
    }
}
