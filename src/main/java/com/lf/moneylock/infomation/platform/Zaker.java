/*
 * Fetches paged article lists for each information group from a remote feed and reports them to
 * the platform's load listener. A request goes from load or refresh into MyLoader, which builds
 * the query from a per-group since_date cursor. onParse reads the JSON reply and stores the next
 * cursor taken from next_url, so the next request continues where the last one ended. Successful
 * batches reach the listener through onDataRefresh. Failed loads arrive as a broadcast on the
 * loader's action and are reported with status -1. Groups that matchGroup maps to null ("task",
 * "default") are never requested and read back as empty lists.
 */
package com.lf.moneylock.infomation.platform;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lf.controler.tools.JSONObjectTool;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.Result;
import com.lf.mm.activity.content.InformationWebActivity;
import com.lf.moneylock.infomation.Information;
import com.lf.moneylock.infomation.InformationPlatformInterface;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Zaker extends InformationPlatformInterface {
    private Context mContext;
    private MyLoader mLoader;

    public Zaker(Context context) {
        super(context);
        this.mContext = context;
        // The loader must exist before its action can be read for the filter below, so it is built
        // first.
        this.mLoader = new MyLoader(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mLoader.getAction());
        // mReceiver is already set here, because field initializers run before the constructor
        // body even though the field is declared further down.
        this.mContext.registerReceiver(this.mReceiver, intentFilter);
    }

    /**
     * Requests the next page for the group; MyLoader drops the call while that group is already
     * loading or when matchGroup maps it to null.
     */
    public void load(final String id) {
        this.mLoader.loadResource(id);
    }

    @Override
    public void show(Information information, Activity activity) {
        // A null item is ignored and no activity is started.
        if (information != null) {
            Intent intent = new Intent();
            intent.setClass(this.mContext, InformationWebActivity.class);
            intent.putExtra("showUri", information.mUrl);
            intent.putExtra("title", "");
            // FLAG_ACTIVITY_NEW_TASK is set because the intent is built with the platform's stored
            // context; the page title is passed empty.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * A null result means this platform does not serve the group: loads and refreshes skip it and
     * get returns an empty list. For example matchGroup("task") gives null and matchGroup("12")
     * gives "12".
     */
    public String matchGroup(String groupId) {
        if ("task".equals(groupId) || "default".equals(groupId)) {
            return null;
        } else {
            return groupId;
        }
    }

    @Override
    public String getPlatFormId() {
        // The fully qualified class name serves as the platform id; onParseBean also stamps it on
        // every parsed item.
        return Zaker.class.getName();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Zaker.this.getInformationLoadListener() != null) {
                String classId = intent.getStringExtra(Zaker.this.mLoader
                        .getClassIdKey());
                // Only failures are reported here, and an intent without the extra also counts as
                // a failure. Successful loads are reported from onDataRefresh.
                if (!intent.getBooleanExtra("baseloader_status", false)) {
                    Zaker.this.getInformationLoadListener().onLoad(
                            -1,
                            Zaker.this.getPlatFormId(),
                            Zaker.this.matchGroup(classId),
                            Zaker.this.mLoader.get(classId));
                }
            }
        }

    };

    public class MyLoader extends FenYeMapLoader<Information> {
        /**
         * Maps a raw group id to the since_date cursor parsed from the last reply's next_url.
         */
        protected HashMap<String, String> since_dates = new HashMap<String, String>();
        /**
         * Holds the cursor captured when a request starts, so that initDownloadTask can read it
         * while building the query.
         */
        private String curSinceDate;

        public MyLoader(Context context) {
            super(context);
        }

        @Override
        public void loadResource(String classId) {
            if (getLoadingStatus(classId) != NetLoader.EnumLoadingStatus.Loading) {
                // The cursor is looked up with the raw id, before matchGroup runs, and it is null
                // for a group that has never loaded.
                curSinceDate = since_dates.get(classId);
                classId = matchGroup(classId);
                if (classId != null) {
                    super.loadResource(classId);
                }
            }
        }

        @Override
        public void refreshResource(String classId) {
            if (getLoadingStatus(classId) != NetLoader.EnumLoadingStatus.Loading) {
                // Resetting the cursor to "" makes initDownloadTask leave out since_date, so a
                // refresh starts again from the first page.
                since_dates.put(classId, "");
                curSinceDate = since_dates.get(classId);
                classId = matchGroup(classId);
                if (classId != null) {
                    super.refreshResource(classId);
                }
            }
        }

        @Override
        public ArrayList<Information> get(String classId) {
            classId = matchGroup(classId);
            if (classId == null) {
                return new ArrayList<Information>();
            }
            return super.get(classId);
        }

        @Override
        protected String getClassIdKey() {
            // "app_id" is used both as the intent extra that carries the group id and as the query
            // parameter that onParse reads back from next_url.
            return "app_id";
        }

        @Override
        protected DownloadCheckTask initDownloadTask() {
            DownloadCheckTask downloadTask = new DownloadCheckTask();
            downloadTask.mIsSimple = true;
            downloadTask.mUrl = "http://iphone.myzaker.com/zaker/article_telecom.php";
            downloadTask.addParams("for", "lovephone");
            // since_date is sent only when a cursor is known; null or "" means no cursor.
            if (curSinceDate != null && !curSinceDate.isEmpty()) {
                downloadTask.addParams("since_date", curSinceDate);
            }
            return downloadTask;
        }

        @Override
        protected String getPageIndexNameOnWeb() {
            return "nt";
        }

        @Override
        protected String getPageCountNameOnWeb() {
            return "num";
        }

        @Override
        protected Result<ArrayList<Information>> onParse(String json) {
            Result<ArrayList<Information>> result = new Result<ArrayList<Information>>();
            ArrayList<Information> beanList = new ArrayList<Information>();
            // The list is attached before parsing starts, so a failed parse still hands back an
            // empty list instead of null.
            result.mBean = beanList;
            try {
                JSONObject jsonRoot = new JSONObject(json);
                String stateCode = jsonRoot.getString("stat");

                // Only a "stat" of "1" counts as success; any other value fails with the message
                // "err".
                if ("1".equals(stateCode)) {
                    jsonRoot = jsonRoot.getJSONObject("data");
                    JSONArray jsonArray = jsonRoot.getJSONArray("list");
                    for (int index = 0; index < jsonArray.length(); ++index) {
                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                        Information object = onParseBean(jsonObject);
                        if (object != null) {
                            beanList.add(object);
                        }
                    }
                    // getString throws when next_url is missing, and the catch below then marks
                    // the whole result as failed, even though items were already parsed.
                    String url = jsonRoot.getString("next_url");
                    if (url != null && !url.isEmpty()) {
                        // Example: for next_url "...?app_id=5&since_date=123", classId is "5" and
                        // dateString is "123", so since_dates gets 5 -> 123.
                        String dateString = Zaker.getValueByName(url,
                                "since_date");
                        String classId = Zaker.getValueByName(url,
                                getClassIdKey());
                        if (dateString != null && !dateString.isEmpty()) {
                            if (classId != null && !classId.isEmpty()) {
                                // 持久化这个下页关键字
                                since_dates.put(classId, dateString);
                            }
                        }
                    }
                    result.mIsSuccess = true;
                    return result;
                }
                result.mIsSuccess = false;
                result.mMessage = "err";
            } catch (Exception e) {
                result.mIsSuccess = false;
                result.mMessage = e.toString();
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public Information onParseBean(JSONObject jsonObject) {
            // Any exception while reading a field is printed, and the partly filled item is still
            // returned. The group id is always "0" and a missing thumbnail becomes "".
            JSONObjectTool jsonObjectTool = new JSONObjectTool(jsonObject);
            Information information = new Information();
            try {
                information.mIconUrl = jsonObjectTool.getString(
                        "thumbnail_pic_s", "");
                information.mId = jsonObjectTool.getString("pk");
                information.mTime = jsonObjectTool.getString("date");
                information.mInformationGroupId = "0";
                information.mPlatformID = Zaker.this.getPlatFormId();
                information.mPlatFormName = "Zaker";
                information.mSubTitle = "";
                information.mTitle = jsonObjectTool.getString("title");
                information.mUrl = jsonObjectTool.getString("url");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return information;
        }

        @Override
        protected void onDataRefresh(String classId,
                                     ArrayList<Information> newT, Object... objects) {
            // super runs first so the batch is stored before the listener is told, and newT is
            // passed on as received.
            super.onDataRefresh(classId, newT, objects);
            if (Zaker.this.getInformationLoadListener() != null) {
                Zaker.this.getInformationLoadListener().onLoad(
                        InformationLoadListener.STATUS_SUCCESS,
                        Zaker.this.getPlatFormId(),
                        Zaker.this.matchGroup(classId), newT);
            }
        }

    }

    @Override
    public void refresh(String classId) {
        this.mLoader.refreshResource(classId);
    }

    /**
     * Splits the text after the first '?' on '&' and returns the first piece that contains name,
     * with "name=" removed, or "" when no piece matches. Matching is by containment, so the first
     * piece wins. Without a '?', indexOf gives -1 and the whole string is scanned. Example:
     * ("a?x=1&since_date=9", "since_date") returns "9".
     */
    public static String getValueByName(String url, String name) {
        String result = "";
        int index = url.indexOf("?");
        String param = url.substring(index + 1);
        String[] pres = param.split("&");
        for (String value : pres) {
            if (value.contains(name)) {
                result = value.replace(name + "=", "");
                break;
            }
        }
        return result;
    }

}
