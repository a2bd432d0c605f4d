/*
 * String constants for the user categories that a LoginEntity's userType holds.
 */
package com.jalvivik.aframework.vendor.network.login;

public interface UserType {
	/**
	 * 乘客
	 */
	String PASSENGER = "passenger";

	/**
	 * 司机
	 */
	String DRIVER = "driver";

	/**
	 * 管理员
	 */
	String MANAGER = "manager";

	/**
	 * 微信乘客
	 */
	String WX_PASSENGER = "wx_passenger";
}
