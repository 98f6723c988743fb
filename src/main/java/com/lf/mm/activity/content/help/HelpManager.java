/*
 * Builds lists of help entries from pairs of string-array resources found by name at run time, one
 * array of titles and one of web addresses, matched by index into HelpBean objects.
 */
package com.lf.mm.activity.content.help;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助条目：标题与网页地址成对写在资源数组里，网页由服务器提供
 */
public class HelpManager {

	/**
	 * 攻略帮助
	 */
	public static List<HelpBean> getHelpItems(Context context) {
		return getItems(context, "help_titles", "help_urls");
	}

	/**
	 * 收徒帮助：0 为如何收徒，2 为规则详情
	 */
	public static List<HelpBean> getHelpGetApprenticeItems(Context context) {
		return getItems(context, "help_apprentice_titles", "help_apprentice_urls");
	}

	private static List<HelpBean> getItems(Context context, String titles, String urls) {
		// getIdentifier returns 0 for an unknown array name, and getStringArray then throws
		// Resources.NotFoundException.
		String[] titleArray = context.getResources().getStringArray(
				context.getResources().getIdentifier(titles, "array", context.getPackageName()));
		String[] urlArray = context.getResources().getStringArray(
				context.getResources().getIdentifier(urls, "array", context.getPackageName()));
		List<HelpBean> list = new ArrayList<HelpBean>();
		// The loop runs over the titles, so the URL array must be at least as long or an
		// ArrayIndexOutOfBoundsException is thrown; extra URLs are ignored.
		for (int i = 0; i < titleArray.length; i++) {
			list.add(new HelpBean(titleArray[i], urlArray[i]));
		}
		return list;
	}
}
