/*
 * Keeps static state shared by all callers: a list of string-keyed maps created when the class
 * loads, an int counter and a float total.
 */
package com.alvebex.dope.dao;

import java.util.ArrayList;
import java.util.HashMap;

// 购物车数据库
public class DataCar {

	public static int arrayList_cart_id = 0;
	public static ArrayList<HashMap<String, Object>> arrayList_cart;
	public static float Allprice_cart = (float) 0.0;
	static {
		arrayList_cart = new ArrayList<HashMap<String, Object>>();
	}
}
