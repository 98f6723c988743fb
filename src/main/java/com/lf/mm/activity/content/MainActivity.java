/*
 * The app's main tabbed screen. On creation it asks GeneralManager to request income and registers
 * mReceiver for the "com.lf.wukong" action. initPage adds three tabs (home, exchange, account),
 * each with a title string, an icon resource name and a fragment. On destroy it releases the
 * EntryManager and unregisters the receiver.
 */
package com.lf.mm.activity.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.lf.app.App;
import com.lf.entry.EntryManager;
import com.lf.mm.activity.content.View.ExchangeFragment;
import com.lf.mm.activity.content.View.HomeFragment;
import com.lf.mm.activity.content.View.UserInfoFragment;
import com.lf.mm.control.GeneralManager;

public class MainActivity extends BaseMainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneralManager.getInstance(this).doRequestIncome();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.lf.wukong");
        registerReceiver(mReceiver,intentFilter);
    }

    @Override
    protected void initPage() {
        addPage(App.string("main_tab_home"), "ssmm_menu_icon_home_normal",  new HomeFragment());
        addPage(App.string("main_tab_exchange"), "ssmm_menu_icon_exchange_normal",  new ExchangeFragment());
        addPage(App.string("main_tab_account"), "ssmm_menu_icon_my_normal",  new UserInfoFragment());

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EntryManager.getInstance(App.mContext).release();
        // This matches the registerReceiver call in onCreate; a receiver still registered when the
        // activity is destroyed is reported by Android as leaked.
        unregisterReceiver(mReceiver);
    }

    public BroadcastReceiver mReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg=intent.getStringExtra("user_id");
        }
    };
}
