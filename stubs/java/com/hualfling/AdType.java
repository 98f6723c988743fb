/* Stand-in for the DianLe (点乐) offer wall SDK. */
package com.hualfling;

/**
 * 任务列表的种类
 */
public enum AdType {
	ADLIST, ADSIGNTASKLIST, ADTIMETASKLIST, ADINSTALLTASKLIST
}
