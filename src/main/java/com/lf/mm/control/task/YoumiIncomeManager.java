package com.lf.mm.control.task;

/**
 * 三有平台的收益管理, 下载与签到任务只持有其引用
 */
public class YoumiIncomeManager {
}
