package com.talrevex.tuia.sdk.http;

/**
 * 广告网络应答的基类
 */
public class AdResponseBase {
}
