/*
 * Coordinates startup requests as a dependency tree of TreeTask objects held by the shared
 * TreeTaskManager: locating the device, logging in, then fetching income and exchangeable goods.
 * Each task's doTask starts an asynchronous request. The request's callback then reports back
 * through taskFinished, setStatue or setTaskErr, and results reach the rest of the app as
 * broadcasts. The task-list request is linked under login only when doRequestTask is called, and
 * it unlinks itself once it runs. One instance is kept per process, so the Context passed first is
 * the one every later call uses.
 */
package com.lf.mm.control;

import android.content.Context;
import android.content.Intent;

import com.lf.app.App;
import com.lf.mm.control.comm.CommMsgCenter;
import com.lf.mm.control.exchange.ExchangeManager;
import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.money.bean.IncomeSnapshot;
import com.lf.mm.control.task.tool.ITaskLoad;
import com.lf.mm.control.task.tool.TaskPlatformManager;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.tool.LocationWrapper;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.ScreenUser;
import com.lf.mm.control.user.login.LoginManager;
import com.lf.tool.TreeTask.TreeTask;
import com.lf.tool.TreeTask.TreeTaskManager;
import com.yql.dr.sdk.DRSdk;

import org.json.JSONObject;

public class GeneralManager {

    private static GeneralManager mGeneralManager;
    private Context mContext;
    private TreeTaskManager mTreeTaskManager;
    private boolean isLocationing = false;
    /**
     * Set by doRequestTask before the task-list request starts, and read again by that task's
     * error handler. Both therefore use whichever listener was passed last.
     */
    private ITaskLoad listener;

    private TreeTask mGetLocationTask;
    private TreeTask mLogintask;
    private TreeTask mRequestIncome;
    private TreeTask mRequestTask;
    private TreeTask mRequestGoods;

    private final String GET_LOCATION_TASK_ID = "getlocation_task";
    private final String LOGIN_TASK_ID = "login_task";
    private final String REQUEST_INCOME = "request_income";
    private final String REQUEST_TASK = "request_task";
    private final String REQUEST_GOODS = "request_goods";

    private GeneralManager(Context context) {
        mContext = context;
        mTreeTaskManager = TreeTaskManager.getInstance();
        defineInterfaceSequence();
    }

    public static GeneralManager getInstance(Context context) {
        if (mGeneralManager == null) {
            mGeneralManager = new GeneralManager(context);
        }
        return mGeneralManager;
    }

    /**
     * Builds the five tasks and wires each dependency in both directions: the parent gains a foot
     * id and the child records the parent as its front id. The resulting tree is location, then
     * login, then income and goods side by side. The task-list request stays unlinked until
     * doRequestTask attaches it.
     */
    private void defineInterfaceSequence() {
        mGetLocationTask = new TreeTask() {

            @Override
            public void doTask() {
                getLocation();
            }

            @Override
            protected void taskErr() {
            }
        };
        mGetLocationTask.setId(GET_LOCATION_TASK_ID);

        mLogintask = new TreeTask() {

            @Override
            public void doTask() {
                login();
            }

            @Override
            protected void taskErr() {
            }
        };
        mLogintask.setId(LOGIN_TASK_ID);

        mRequestIncome = new TreeTask() {

            @Override
            public void doTask() {
                requestIncome();
            }

            @Override
            protected void taskErr() {
                // Sends the same failure action as the error branch of requestIncome, so receivers
                // see one failure signal whichever path reports it.
                mRequestIncome.setStatue(1);
                Intent intent = new Intent("com.lf.linghua.income.data.refresh.fail");
                mContext.sendBroadcast(intent);
            }
        };
        mRequestIncome.setId(REQUEST_INCOME);

        mRequestGoods = new TreeTask() {

            @Override
            protected void taskErr() {
                Intent intent = new Intent("com.lf.get.allgoods.fail");
                intent.putExtra("status", -1);
                intent.putExtra("message", "数据异常");
                mContext.sendBroadcast(intent);
                mRequestGoods.setStatue(1);
            }

            @Override
            protected void doTask() {
                // Uses the application-wide context from App, not mContext.
                ExchangeManager.getInstance(App.mContext).requestGetAllExchangeBean(0, 36);
            }
        };
        mRequestGoods.setId(REQUEST_GOODS);

        mRequestTask = new TreeTask() {

            @Override
            public void doTask() {
                requestTask(listener);
            }

            @Override
            protected void taskErr() {
                mRequestTask.setStatue(1);
                listener.onErr("数据加载失败");
            }
        };
        mRequestTask.setId(REQUEST_TASK);
        mGetLocationTask.addFootId(mLogintask.getId());
        mLogintask.setFrontId(mGetLocationTask.getId());
        mRequestIncome.setFrontId(mLogintask.getId());
        mLogintask.addFootId(mRequestIncome.getId());
        mRequestGoods.setFrontId(mLogintask.getId());
        mLogintask.addFootId(mRequestGoods.getId());

        mTreeTaskManager.putTreeTask(mGetLocationTask);
        mTreeTaskManager.putTreeTask(mLogintask);
        mTreeTaskManager.putTreeTask(mRequestIncome);
        mTreeTaskManager.putTreeTask(mRequestTask);
        mTreeTaskManager.putTreeTask(mRequestGoods);
    }

    public void doLogin() {
        mLogintask.prepareToDo();
    }

    public void doGetAllGoods() {
        mRequestGoods.prepareToDo();
    }

    /**
     * True only when the login task's status equals 3. Any other status, including the 1 set on
     * login failure, reads as not logged in.
     */
    public boolean isLogined() {
        return mLogintask.getStatue() == 3;
    }

    /**
     * Triggers the login task, exactly as doLogin does.
     */
    public void doLocation() {
        mLogintask.prepareToDo();
    }

    public void doRequestIncome() {
        mRequestIncome.prepareToDo();
    }

    /**
     * The request is attached under login on every call. requestTask removes the foot link as soon
     * as it runs, so a later login starts the task list again only if this method is called again.
     */
    public void doRequestTask(ITaskLoad listener) {
        this.listener = listener;
        mRequestTask.setFrontId(mLogintask.getId());
        mLogintask.addFootId(mRequestTask.getId());
        mRequestTask.prepareToDo();
    }

    private void getLocation() {
        LocationWrapper wrapper = LocationWrapper.getInstance(mContext);
        // If the wrapper already holds a location, the task ends immediately. Otherwise only the
        // first caller starts a location request. Callers arriving while it is pending just
        // register their own one-time listener, and each listener finishes the same location task
        // when the single result arrives.
        if (wrapper.getLocationMsg() == null) {
            LocationWrapper.ILocationListener listener = new LocationWrapper.ILocationListener() {

                @Override
                public void onReceiveLocation(LocationWrapper.LocationMsg locationMsg) {
                    // Cleared before finishing, so a later call with no cached location can start
                    // a fresh request.
                    isLocationing = false;
                    mGetLocationTask.taskFinished();
                }
            };
            if (!isLocationing) {
                wrapper.registerLocationListenerOnce(listener);
                isLocationing = true;
                wrapper.requestLocationMsg();
            } else {
                wrapper.registerLocationListenerOnce(listener);
            }
        } else {
            mGetLocationTask.taskFinished();
        }
    }

    private void login() {
        LoginManager.getInstance(mContext).loginByUserInfo(new DataResponse<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                UserManager.getInstance(mContext).updateUser(result);
                ScreenUser user = UserManager.getInstance(mContext).getUser();
                // Class.forName throws if the DR SDK is not on the classpath. The catch then skips
                // setUserId, and login still completes.
                try {
                    Class.forName("com.yql.dr.sdk.DRSdk");
                    DRSdk.setUserId(user.getUserId());
                } catch (Exception e) {
                }
                CommMsgCenter.getInstance(mContext).loginComm(user.getUserId(),
                        "123456");
                Intent intent = new Intent("user_login_over");
                mContext.sendBroadcast(intent);
                intent = new Intent("com.lf.linghua.user.data.refresh");
                mContext.sendBroadcast(intent);
                // taskFinished comes last, after the user is stored and both broadcasts are sent.
                mLogintask.taskFinished();
            }

            @Override
            public void onErr(int status, String msg) {
                Intent intent = new Intent("user_login_fail");
                mContext.sendBroadcast(intent);
                // Failure sets status 1 and then calls setTaskErr, which leaves isLogined false.
                mLogintask.setStatue(1);
                mLogintask.setTaskErr();
            }
        });
    }

    public void requestIncome() {
        IncomeManager.getInstance(mContext).requestIncomeSnapshot(new DataResponse<IncomeSnapshot>() {

            @Override
            public void onSuccess(IncomeSnapshot result) {
                Intent intent = new Intent("com.lf.linghua.income.data.refresh");
                mContext.sendBroadcast(intent);
                mRequestIncome.taskFinished();
            }

            @Override
            public void onErr(int status, String msg) {
                Intent intent = new Intent("com.lf.linghua.income.data.refresh.fail");
                mContext.sendBroadcast(intent);
                // Unlike the login error path, this only sets status 1 and does not call
                // setTaskErr.
                mRequestIncome.setStatue(1);
            }
        });
    }

    private void requestTask(ITaskLoad listener) {
        // Unlinks itself from login before loading, so each attachment made by doRequestTask is
        // used once.
        mLogintask.removeFootId(mRequestTask.getId());
        TaskPlatformManager.getInstance(mContext).init(mContext, listener);
    }
}
