/*
 * Renders each information group as a grid tab that shows up to the first two characters of its
 * name.
 */
package com.lf.moneylock.lockscreen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.moneylock.infomation.InformationGroup;

import java.util.List;

public class GroupAdapter extends ArrayAdapter<InformationGroup> {

    public GroupAdapter(Context context, List<InformationGroup> objects) {
        super(context, 0, objects);
    }

    public int getCount() {
        return super.getCount();
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is never reused, which is why the
        // ViewHolder lint warning is suppressed.
        convertView = View.inflate(getContext(), App
                .layout("base_item_tab_2"), null);
        TextView textView = (TextView) convertView.findViewById(App
                .id("tab_text"));

        // Only the first two characters of the group name are shown; a shorter name is shown whole.
        String name = getItem(position).getName();
        textView.setText(name.substring(0, Math.min(2, name.length())));

        return convertView;
    }

}
