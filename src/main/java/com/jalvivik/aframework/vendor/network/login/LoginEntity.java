/*
 * Holds the fields of a login request as a plain bean. LoginUtil serializes it to JSON as the
 * "loginEntity" parameter and caches it after a successful response. By default userType is
 * passenger, autoLogin is false, and pwd, the URLs and appName are empty strings, while userName,
 * idCode and tenantId start as null.
 */
package com.jalvivik.aframework.vendor.network.login;

/**
 * 登录的实体类
 */
public class LoginEntity {
	private String userName;
	private String pwd = "";
	private String idCode;
	/**
	 * One of the UserType constants.
	 */
	private String userType = UserType.PASSENGER;// 用户类别，如：司机、乘客
	private boolean autoLogin = false;
	/**
	 * LoginUtil.login posts to this URL.
	 */
	private String loginUrl = "";
	/**
	 * LoginUtil.selectTenant posts to this URL, and neither constructor sets it.
	 */
	private String selectTenantUrl = "";
	private String appName = "";
	/**
	 * selectTenant refuses to send anything while this is blank.
	 */
	private String tenantId;

	public LoginEntity() {
	}

	/**
	 * Leaves selectTenantUrl empty and tenantId null, so these must be set separately before a
	 * tenant is selected.
	 */
	public LoginEntity(String userName, String pwd, String idCode, String loginUrl, String userType, String appName) {
		this.userName = userName;
		this.pwd = pwd;
		this.idCode = idCode;
		this.loginUrl = loginUrl;
		this.userType = userType;
		this.appName = appName;
	}

	public LoginEntity(String userName, String pwd, String idCode, String loginUrl, String userType, String appName,
			boolean autoLogin) {
		this(userName, pwd, idCode, loginUrl, userType, appName);
		this.autoLogin = autoLogin;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public String getSelectTenantUrl() {
		return selectTenantUrl;
	}

	public void setSelectTenantUrl(String selectTenantUrl) {
		this.selectTenantUrl = selectTenantUrl;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
}
