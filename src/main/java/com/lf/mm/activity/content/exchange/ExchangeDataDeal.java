/*
 * Returns a new list of the goods whose type equals the given one, in input order. A null type
 * throws, while goods with a null type are simply skipped, because equals is called on the
 * argument.
 */
package com.lf.mm.activity.content.exchange;

import com.lf.mm.control.exchange.bean.GoodsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the goods of one type out of the shop list, keeping their order.
 */
public final class ExchangeDataDeal {

	private ExchangeDataDeal() {
	}

	public static List<GoodsBean> dealGoodsData(String type, List<GoodsBean> goods) {
		List<GoodsBean> list = new ArrayList<GoodsBean>();
		for (GoodsBean bean : goods) {
			if (type.equals(bean.getmType())) {
				list.add(bean);
			}
		}
		return list;
	}
}
