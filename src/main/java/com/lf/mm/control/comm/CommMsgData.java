/*
 * Holds the string codes used in communication messages: dowhat values that CommMsgCenter
 * dispatches on, and reasons attached to income additions.
 */
package com.lf.mm.control.comm;

public class CommMsgData {

    public static class DoWhatData {
        public static String MSG_DOWHAT_ADD_INCOME = "add_income";
    }
    
    public static class AddIncomeReason {
        public static String ADD_INCOME_REASON_TASK_FINISHED = "finished_task";
        public static String ADD_INCOME_REASON_WALL_TASK_FINISHED = "finished_wall_task";
        public static String ADD_INCOME_REASON_ADD_INCOME = "add_income";
        
    }
}
