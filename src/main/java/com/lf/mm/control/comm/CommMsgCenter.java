/*
 * Receives push messages from the communication service and turns income messages into balance
 * updates. getInstance keeps one shared instance bound to the application context. loginComm logs
 * in through CommunicationCenter and registers a handler that sends every incoming MsgBean to
 * msgDistribute. msgDistribute acts only on beans whose dowhat is the add-income code, parsing
 * their content as JSON for IncomeManager.
 */
package com.lf.mm.control.comm;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.lf.mm.control.money.IncomeManager;
import com.lf.tools.comm.CommunicationCenter;
import com.lf.tools.comm.MsgBean;
import com.lf.tools.comm.MsgHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class CommMsgCenter {

    
    private static CommMsgCenter mCommMsgCenter;
    
    private Context mContext;
    private CommMsgCenter(Context context){
        
        // Keeps the application context rather than the caller's, so the singleton holds no
        // Activity.
        mContext = context.getApplicationContext();
        
    }

    public static CommMsgCenter getInstance(Context context) {
        if (mCommMsgCenter == null) {
            mCommMsgCenter = new CommMsgCenter(context);
        }
        return mCommMsgCenter;
    }

    public void loginComm(String username,String password){
        CommunicationCenter comm = CommunicationCenter.getInstance(mContext);
        comm.login(username, password);
      
        
        comm.handlerMsg(new MsgHandler()  {
            
            @Override
            public void handlerMsg(MsgBean msgbean) {
               
                msgDistribute(msgbean);
                
                
                
            }
        });
        
    }
    
    /**
     * 根据消息的目的分发消息
     * 
     * 
     * @param msgbean
     */
    private void msgDistribute(MsgBean msgbean){
        // Any other dowhat value is dropped; content that is not valid JSON is logged and dropped,
        // so IncomeManager only receives parsed objects.
        if(msgbean.getDowhat().equals(CommMsgData.DoWhatData.MSG_DOWHAT_ADD_INCOME)){
            try {
                IncomeManager.getInstance(mContext).addIncomeByCommMsg(new JSONObject(msgbean.getContent()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    public void checkLoginStatue(){
        //检查环信是否已连接
        EMChatManager.getInstance().isConnected();
        
    }
}
