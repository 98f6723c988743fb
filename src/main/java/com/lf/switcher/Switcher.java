/*
 * Fetches a remote on/off flag and keeps it in memory for getSwitcher. load starts a request with
 * no extra parameters through the NetLoader base class. initDownloadTask describes that request,
 * and parse turns its reply into the flag. The flag stays false until a parse with status ok and
 * message success sets it.
 */
package com.lf.switcher;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.NetRefreshBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Switcher extends NetLoader {

    /**
     * Created lazily on first use; the constructor is also public, so other instances can hold
     * their own flag.
     */
    private static Switcher mInstance;
    private boolean mSwitcher;

    public static Switcher getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new Switcher(context);
        }

        return mInstance;
    }

    public Switcher(Context context) {
        super(context);
        NetRefreshBean bean = new NetRefreshBean(NetEnumRefreshTime.Time_Day);
        bean.setTimeValue(10000);
        setRefreshTime(bean);
    }

    public void load() {
        Map<String, String> params = new HashMap<>();
        super.loadWithParams(params);
    }

    @Override
    public String parse(String result, Object... how) {
        String s = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getString throws when a key is missing or the body is not JSON; the catch then
            // returns the exception text and leaves mSwitcher unchanged.
            String status = jsonObject.getString("status");
            //接口响应
            if ("ok".equals(status)) {
                String message = jsonObject.getString("message");

                // With status ok, only the message success turns the flag on, and any other
                // message turns it off.
                if (message != null && message.equals("success")) {
                    mSwitcher = true;
                } else {
                    mSwitcher = false;
                }
                // The result is OK after a parsed ok status, the server's message for any other
                // status, or the exception text on failure.
                s = "OK";
            } else {
                //暂不处理
                s = jsonObject.getString("message");
            }

        } catch (Exception e) {
            e.printStackTrace();
            s = e.toString();
        }
        return s;
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mUrl = "https://switch.example/entrance/blacklist.json";
        task.mIsSimple = true;
        // Fixed parameters, plus the shared ones that LoadUtils adds from the context.
        task.addParams("codeVersion", "1");
        task.addParams("appKey", App.string("app_key"));
        LoadUtils.addUniversalParam(getContext(), task);
        return task;
    }

    public boolean getSwitcher() {
        return mSwitcher;
    }

}
