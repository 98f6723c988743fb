/*
 * Holds the package-private endpoint constants for exchange requests: submitting an order form,
 * listing order forms, fetching all products, fetching one product by ID, and adding a
 * virtual-goods order.
 */
package com.lf.mm.control.exchange;

class ExchangeUrl {
	
	/**
	 * Endpoint for submitting an order form; the constants below cover listing and product
	 * lookups.
	 */
	public static final String EXCHANGE_RATES_URL = "https://service.example/OrderReturn/addOrderForm.json";
	
	/**
	 * 拿到全部兑换列表页面
	 */
	public static final String EXCHANGE_LIST_URL = "https://service.example/OrderReturn/getOrderForm.json";
	
	/**
	 * 拿到全部商品
	 */
	public static final String GET_ALL_EXCHANGE_URL = "https://service.example/OrderReturn/getAllShop.json";
	
	/**
	 * 更据ID获得商品
	 */
	public static final String GET_EXCHANGE_BY_ID_URL = "https://service.example/OrderReturn/getProductById.json";
	
	/**
	 * 虚拟商品
	 */
	public static final String EXCHANGE_VIRTUAL_GOODS_URL = "https://service.example/OrderReturn/addFictitiousOrderForm.json";
}
