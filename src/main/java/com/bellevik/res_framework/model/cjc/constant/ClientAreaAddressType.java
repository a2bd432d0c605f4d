/*
 * Integer category codes for addresses: zero for none, negative one for search.
 */
package com.bellevik.res_framework.model.cjc.constant;

public interface ClientAreaAddressType {
	final static int NONE = 0;
	final static int COMMON_ADDRESS = 1;
	final static int RECOMMEND_ADDRESS = 2;
	final static int HOT_ADDRESS = 3;
	final static int SEARCH = -1;
}
