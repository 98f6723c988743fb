/*
 * Settings screen. onCreate fills the static SettingsTheme fields, inflates the layout and binds
 * the rows. It then registers a receiver for "action_settings_refresh", which onDestroy
 * unregisters. One onClick handles every row by comparing the clicked view. The lock-screen row
 * opens a system screen with a guide page on top. The notification row opens notification-listener
 * settings, the phone-match row opens a web page, and the version row runs an update check through
 * an UpdateManager that is created lazily and released in onDestroy.
 */
package com.lf.mm.activity.content;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.SoftwareData;
import com.lf.mm.data.consts.DataConsts;
import com.lf.view.tools.activity.WebActivity;
import com.lf.view.tools.settings.BaseSettingLayout;
import com.lf.view.tools.settings.SettingsTheme;
import com.lf.view.tools.update.UpdateManager;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

public class SettingsActivity extends Activity implements OnClickListener {

    
    /**
     * Rows bound in findViewById. mScreenSwitcher and mUnlockVoice get no click listener and are
     * only refreshed by mReceiver; the other three are click targets.
     */
    private BaseSettingLayout<?> mScreenSwitcher, mUnlockVoice, mCloseSystemScreen, mPhoneMatch, mVersion;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the static theme values are already set when the layout's
        // setting views are created.
        initSkin();
        setContentView(R.layout(this, "ssmm_activity_settings"));
        findViewById();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_settings_refresh");
        // Stays registered for the whole activity lifetime and is unregistered in onDestroy.
        registerReceiver(mReceiver, intentFilter);
    }
    
    /**
     * 皮肤样式初始化
     */
    private void initSkin(){
        // Each R.* call resolves a resource by name at runtime against this context. The dialog
        // summary colors are a two-entry array: the theme's text color, then gray.
        SettingsTheme.mTitleEnableStyle = R.style(this, "background_text_2_2");
        SettingsTheme.mSummaryEnableStyle = R.style(this, "background_text_3_1");
        SettingsTheme.mDialogTitleEnableStyle = R.style(this, "background_text_2_2");
        SettingsTheme.mButtonTextStyle = R.style(this, "main_text_1_3");
        SettingsTheme.mCheckBoxDrawable = R.drawable(this, "ssmm_settings_checkbox");
        SettingsTheme.mExpandableIconDrawable = R.drawable(this, "ssmm_image_goto_black");
        SettingsTheme.mDialogSummaryColor = new int[] { getResources().getColor(R.color(this, "color_text_4")), Color.GRAY };
        SettingsTheme.mDialogBg = R.drawable(this, "dialog_message_bg");
        SettingsTheme.mDialogTitleBg = R.drawable(this, "dialog_title_bg");
        SettingsTheme.mUpdateImageDrawable = R.drawable(this, "settings_update_notice");
        SettingsTheme.mCheckLeftDrawable = R.drawable(this, "radio_button_2");
        SettingsTheme.mRadioButtonBg = R.drawable(this, "radio_button_2");
        SettingsTheme.mDialogSummarySize = 17;
        SettingsTheme.mButtonBg = R.drawable(this, "ssmm_button_1_bg");
        SettingsTheme.mExpandableIconDrawable = R.drawable(this, "image_arrow_3_toward_right");
    }

    /**
     * Overloads the framework findViewById(int) by name only. With no arguments it binds every
     * row, sets click listeners on the clickable ones, and fills the dynamic title and summary.
     */
    private void findViewById(){
        mScreenSwitcher = (BaseSettingLayout<?>) findViewById(R.id(this, "ssmm_settings_screen_switcher"));
        mUnlockVoice = (BaseSettingLayout<?>) findViewById(R.id(this, "ssmm_settings_screen_unlock_voice"));
        mCloseSystemScreen = (BaseSettingLayout<?>)findViewById(R.id(this, "ssmm_settings_close_system_screen"));
        mCloseSystemScreen.setOnClickListener(this);
        // The notification row is only usable from API 18 (JELLY_BEAN_MR2), the level that added
        // notification listeners. Below that it is hidden and gets no listener, so onClick never
        // receives it.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            findViewById(App.id("ssmm_settings_notification")).setOnClickListener(this);
        }else {
            findViewById(App.id("ssmm_settings_notification")).setVisibility(View.GONE);
        }
        mPhoneMatch = (BaseSettingLayout) findViewById(R.id(this, "ssmm_settings_phone_match"));
        // Title is the upper-cased device brand plus the adaptation label, e.g. brand "abc" gives
        // "ABC 适配".
        mPhoneMatch.setTitle("" +Build.BRAND.toUpperCase() + " "+"适配");
        mPhoneMatch.setOnClickListener(this);
        mVersion =  (BaseSettingLayout<?>) findViewById(R.id(this, "ssmm_settings_screen_version"));
        mVersion.setOnClickListener(this);
        String version = SoftwareData.getVersionName(App.mContext);
        try {
            // The channel comes from the UMENG_CHANNEL manifest meta-data entry. If this lookup
            // throws, the exception is printed and the version summary is never set.
            String channel = this.getPackageManager()
                      .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA)
                      .metaData.getString("UMENG_CHANNEL");
            mVersion.setSummary("当前版本:"+ version + "  " + channel);
        } catch (Exception e) {
             e.printStackTrace();
        }
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking; each call here is paired with the one in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // mManager exists only after the version row has been clicked at least once.
        if(mManager != null){
            mManager.release();
        }
    }
    

    
    private UpdateManager mManager;
    @Override
    public void onClick(View v) {
        // Rows held in fields are matched by reference. The notification row is matched by id
        // because no field holds it.
        if(mCloseSystemScreen == v){
            closeSystemScreen(this);
        }else if(App.id("ssmm_settings_notification") == v.getId()){
            // FLAG_ACTIVITY_NEW_TASK is set because the start goes through App.mContext instead of
            // this activity. The toast that follows tells the user to tick the app's name and then
            // press back.
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.mContext.startActivity(intent);
            String appName = App.string("app_name");
            Toast.makeText(App.mContext, "勾选" + appName + "后按返回键即可。", Toast.LENGTH_LONG).show();
        }else if(mPhoneMatch == v){
            MobclickAgent.onEvent(this, getString(R.string(this, "click_phone_match_count")));
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("showUri", DataConsts.getPhoneMatchUrl());
            startActivity(intent);
        }else if(mVersion == v){
            // Created on the first click and reused, so repeated clicks share one manager until
            // onDestroy releases it.
            if(mManager == null){
                mManager = new UpdateManager(this);
            }
            mManager.checkUpdate(BaseMainActivity.getUpdateDownloadTask(), false);
        }
    }

    /**
     * 关闭锁定屏幕
     * @param context
     */
    private void closeSystemScreen(Context context) {
        // Each branch launches two screens: a system settings screen, then
        // CloseSystemScreenActivity as a guide. The guide's "message" and "miui" extras match the
        // branch taken.
        PackageManager pm = getApplicationContext().getPackageManager();
        Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        Intent guideIntent = new Intent();
        guideIntent.setClass(context, CloseSystemScreenActivity.class);

        // The device is treated as MIUI when an installed package whose name contains ".miui." is
        // flagged as a system app. The first match decides.
        List<PackageInfo> pis = pm.getInstalledPackages(PackageManager.GET_SERVICES);
        try {
            Iterator<PackageInfo> iter = pis.iterator();
            while (iter.hasNext()) {
                PackageInfo pi = iter.next();
                if (pi.packageName.contains(".miui.")) {
                    if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                        // 小米
                        intent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                        context.startActivity(intent);
                        guideIntent.putExtra("message", "第一步：开启开发者选项\n" + "第二步：打开直接进入系统\n" + "直接进入系统打不开？\n"
                                + "手机设置-安全隐私-屏幕安全-屏幕密码-关闭密码");
                        guideIntent.putExtra("miui", true);
                        context.startActivity(guideIntent);
                        // Returning here skips the default branch, so only one pair of screens is
                        // launched.
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // 出错时按非小米处理
        }
        // 非小米
        context.startActivity(intent);
        // Default path: the guide sits over the ACTION_SET_NEW_PASSWORD screen and tells the user
        // to pick none/off, with "miui" false.
        guideIntent.putExtra("message", "选择：无/关闭");
        guideIntent.putExtra("miui", false);
        context.startActivity(guideIntent);
    }

    /**
     * The key extra may be null and is passed on unchanged. mScreenSwitcher refreshes only for the
     * matching action, while mUnlockVoice refreshes for every broadcast this receiver gets.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("action_settings_refresh".equals(action)){
                String key = intent.getStringExtra("key_settings_refresh");
                mScreenSwitcher.onSettingRefresh(key);
                
            }
            String key = intent.getStringExtra("key_settings_refresh");
            mUnlockVoice.onSettingRefresh(key);
        }
    };
    
}
