/* Stand-in part of the Tuia ad SDK. */
package com.talrevex.tuia.sdk.http;

/**
 * 广告网络应答的基类
 */
public class AdResponseBase {
}
