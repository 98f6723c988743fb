/*
 * Signs the user in through QQ or WeChat using the UMeng share API, then passes the platform
 * profile to the app's login manager and acts on the server's reply. A tap on either platform view
 * starts OAuth through umAuthListener, whose completion fetches the profile with a QQ- or
 * WeChat-specific listener. That listener turns the profile map into JSON, parses it into a
 * user-info object, shows a wait dialog and calls LoginManager with the shared bindQQWXResponse.
 * On success the response updates the stored user, broadcasts, may refresh income and tasks,
 * routes by the "jump" extra and closes the activity; the canLogin toggle gates both login
 * buttons.
 */
package com.lf.mm.activity.content;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lf.mm.control.GeneralManager;
import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.share.ShareManager;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.login.LoginManager;
import com.lf.view.tools.WaitDialog;
import com.mobi.tool.R;
import com.mobi.tool.loginforuserinfo.qqapi.QQUserInfo;
import com.mobi.tool.loginforuserinfo.wxapi.WXUserInfo;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class QQWXLoginActivity extends Activity implements View.OnClickListener {

    private View mQQLoginView;
    private View mWeixinView;
    private ImageView mCloseImage;
    private static Tencent mTencent;
    /**
     * One callback serves both QQ and WeChat logins; it is built in onCreate, before any click can
     * start a login.
     */
    private DataResponse<JSONObject> bindQQWXResponse;
    /**
     * Built lazily by the first login listener to run, then reused; both response branches dismiss
     * it.
     */
    private WaitDialog mWaitDialog;
    private UMShareAPI mShareAPI = null;
    /**
     * While false, taps on the QQ and WeChat views are ignored; the check image flips it, showing
     * icon _0 for true and _1 for false.
     */
    private boolean canLogin;
    private ImageView canLoginCheckView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout(this, "activity_login_tenxu"));
        findViewById();

        ShareManager.getInstance(this);
        mShareAPI = UMShareAPI.get(this);

        // Starts with login allowed and icon _0, matching the true state set just below.
        canLoginCheckView = (ImageView) findViewById(R.id(QQWXLoginActivity.this, "login_tenxun_check"));
        canLoginCheckView.setOnClickListener(this);
        canLogin = true;
        canLoginCheckView.setBackgroundDrawable(getResources().getDrawable(R.drawable(QQWXLoginActivity.this, "ssmm_image_qqwx_user_0")));

        // The QQ app id comes from the manifest meta-data key "qqappid", read as an int and turned
        // into text, so a value of 12345 becomes "12345"; if the key is absent, Bundle.getInt
        // gives 0 and appid becomes "0".
        String appid = null;
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            appid = String.valueOf(appInfo.metaData.getInt("qqappid"));
        } catch (PackageManager.NameNotFoundException e) {
            // On this failure appid stays null and is still passed to createInstance.
            e.printStackTrace();
        }

        // The returned instance is not stored.
        Tencent.createInstance(appid, this.getApplicationContext());

        bindQQWXResponse = new DataResponse<JSONObject>() {

            @Override
            public void onSuccess(JSONObject t) {
                mWaitDialog.onCancle();
                // Compares the returned user_id with the current user's id before updateUser
                // overwrites it; a different id means another account signed in, and only then are
                // income and tasks re-requested. A missing user_id throws JSONException, which
                // leaves the flag false.
                boolean needRefreshIncomeAndTask = false;
                try {
                    if (!t.getString("user_id").equals(UserManager.getInstance(QQWXLoginActivity.this).getUser().getUserId())) {
                        needRefreshIncomeAndTask = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UserManager.getInstance(QQWXLoginActivity.this).updateUser(t);
                sendBroadcast(new Intent("user_login_over"));
                sendBroadcast(new Intent("com.lf.linghua.user.data.refresh"));
                if (needRefreshIncomeAndTask) {
                    GeneralManager.getInstance(QQWXLoginActivity.this).requestIncome();
                    TaskControlManager.getInstance(QQWXLoginActivity.this).refreshTask(null);
                }
                // Routing by the caller's "jump" extra: "BindPhoneActivity" opens phone binding
                // only when the account is null or empty, "MainActivity" opens the main screen,
                // and "register" opens phone binding with show_sign_hot_tip set; null, empty or
                // other values just close this screen.
                String jump = getIntent().getStringExtra("jump");
                if (jump != null && !jump.equals("")) {
                    if (jump.equals("BindPhoneActivity")) {
                        String phone = UserManager.getInstance(QQWXLoginActivity.this).getUser().getAccount();
                        if (phone == null || phone.equals("")) {
                            Intent i = new Intent(QQWXLoginActivity.this, BindPhoneActivity.class);
                            startActivity(i);
                        }
                    } else if (jump.equals("MainActivity")) {
                        Intent intent = new Intent(QQWXLoginActivity.this, MainActivity.class);
                        startActivity(intent);
                    } else if (jump.equals("register")) {
                        Intent intent = new Intent(QQWXLoginActivity.this, BindPhoneActivity.class);
                        intent.putExtra("show_sign_hot_tip", true);
                        startActivity(intent);
                    }
                }
                // Runs on every success path, so this screen closes whether or not another
                // activity was started.
                QQWXLoginActivity.this.finish();
            }

            @Override
            public void onErr(int status, String err) {
                // On a server error the dialog is dismissed and the screen closed before the
                // server's message is shown as a toast.
                mWaitDialog.onCancle();
                QQWXLoginActivity.this.finish();
                Toast.makeText(QQWXLoginActivity.this, err, Toast.LENGTH_SHORT).show();
            }
        };

    }

    /**
     * Looks up the three tappable views by resource name and routes their clicks to onClick.
     */
    private void findViewById() {
        mQQLoginView = this.findViewById(R.id(this, "login_tenxun_linear_qq"));
        mQQLoginView.setOnClickListener(this);
        mWeixinView = this.findViewById(R.id(this, "login_tenxun_linear_weixin"));
        mWeixinView.setOnClickListener(this);
        mCloseImage = (ImageView) this.findViewById(R.id(this, "login_tenxun_image_close"));
        mCloseImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields; any other view passed in is
        // ignored.
        if (v == mQQLoginView) {
            if (!canLogin) return;
            // When the QQ app is not installed the tap silently does nothing; the WeChat branch
            // behaves the same.
            if (mShareAPI.isInstall(this, SHARE_MEDIA.QQ)) {
                mShareAPI.doOauthVerify(this, SHARE_MEDIA.QQ, umAuthListener);
            }
        } else if (v == mWeixinView) {
            if (!canLogin) return;
            if (mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, umAuthListener);
            }
        } else if (mCloseImage == v) {
            finish();
        } else if (canLoginCheckView == v) {
            // Toggles canLogin and swaps the check icon so the picture always reflects the current
            // state.
            if (canLogin) {
                canLogin = false;
                canLoginCheckView.setBackgroundDrawable(getResources().getDrawable(R.drawable(QQWXLoginActivity.this, "ssmm_image_qqwx_user_1")));
            } else {
                canLogin = true;
                canLoginCheckView.setBackgroundDrawable(getResources().getDrawable(R.drawable(QQWXLoginActivity.this, "ssmm_image_qqwx_user_0")));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to UMShareAPI, which needs it to finish the authorization started by
        // doOauthVerify.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * First stage: after authorization succeeds, fetch the profile. QQ goes to the QQ listener;
     * every other platform goes to the WeChat listener.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (platform.equals(SHARE_MEDIA.QQ)) {
                mShareAPI.getPlatformInfo(QQWXLoginActivity.this, platform, umQQLoginListener);
            } else {
                mShareAPI.getPlatformInfo(QQWXLoginActivity.this, platform, umWXLoginListener);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "登陆失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "登陆失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Second stage for QQ: turns the profile map into a QQUserInfo and starts the server login.
     */
    private UMAuthListener umQQLoginListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> info) {
            if (info != null) {
                JSONObject object = new JSONObject();
                try {
                    // Copy the platform's user info into a JSON object for parsing
                    Set<String> keys = info.keySet();
                    // Each map value is stored as its string form, so the parser sees only string
                    // fields.
                    for (String key : keys) {
                        object.put(key, info.get(key).toString());
                    }
                    QQUserInfo user = new QQUserInfo();
                    user.parseJson(object);
                    // The wait dialog is shown by posting to the main looper, so this callback
                    // need not run on the UI thread; the login request below starts right away
                    // without waiting for the post to run.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mWaitDialog == null)
                                mWaitDialog = new WaitDialog(QQWXLoginActivity.this, "正在登陆...", true, true);
                            mWaitDialog.onShow();
                        }
                    });
                    LoginManager.getInstance(QQWXLoginActivity.this).loginQQ(user, bindQQWXResponse);
                } catch (JSONException e) {
                    // A parse failure shows a toast but leaves the screen open, so the user can
                    // try again.
                    Toast.makeText(QQWXLoginActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(QQWXLoginActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "登陆失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "登陆失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Same flow as the QQ listener, but it parses into WXUserInfo, calls loginWX, and uses
     * different toast text for error and cancel.
     */
    private UMAuthListener umWXLoginListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> info) {
            if (info != null) {
                JSONObject object = new JSONObject();
                try {
                    // Copy the platform's user info into a JSON object for parsing
                    Set<String> keys = info.keySet();
                    for (String key : keys) {
                        object.put(key, info.get(key).toString());
                    }

                    WXUserInfo user = new WXUserInfo();
                    user.parseJson(object);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mWaitDialog == null)
                                mWaitDialog = new WaitDialog(QQWXLoginActivity.this, "正在登陆...", true, true);
                            mWaitDialog.onShow();
                        }
                    });
                    LoginManager.getInstance(QQWXLoginActivity.this).loginWX(user, bindQQWXResponse);
                } catch (JSONException e) {
                    Toast.makeText(QQWXLoginActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(QQWXLoginActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Every close path, including the close button and both server replies, runs through here, so
     * each gets the slide-down exit animation with no enter animation for the screen beneath.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, R.anim(this, "activity_close_down"));
    }
}
