/*
 * Sends login and tenant-selection requests through RequestOnceV2 and turns each ResponseEntity
 * into a LoginResponse for the caller's listener. Both request methods return false without
 * sending anything when an argument is missing. Otherwise they post the entity as JSON under
 * "loginEntity", return true, and report the result later through the listener. Responses flagged
 * as repeat requests are dropped without calling the listener. If a failure asks for an upgrade
 * and carries Version data, the version dialog is shown instead of calling the listener, and when
 * the check ends the app clears cookies, finishes the current activity and exits.
 */
package com.jalvivik.aframework.vendor.network.login;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalvivik.aframework.base.BaseApplication;
import com.jalvivik.aframework.base.MyActivityManager;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.config.CacheUtil;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.network.RequestOnceV2;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
import com.jalvivik.aframework.vendor.network.VolleySingleton;
import com.jalvivik.aframework.vendor.version.Version;
import com.jalvivik.aframework.vendor.version.VersionListener;
import com.jalvivik.aframework.vendor.version.VersionManager;

import java.util.HashMap;
import java.util.Map;

public class LoginUtil {
	public interface LoginListener {
		public void onLoginResult(final LoginResponse loginResponse);
	}

	public static boolean login(final LoginListener loginListener, final LoginEntity loginEntity,
			final boolean setAutoLogin) {
		// Uses the application context, so this overload only returns false when the entity or
		// listener is null.
		return login(BaseApplication.getAppContext(), loginListener, loginEntity, setAutoLogin);
	}

	public static boolean login(Context context, final LoginListener loginListener, final LoginEntity loginEntity,
			final boolean setAutoLogin) {
		if (context == null || loginEntity == null || loginListener == null) {
			return false;
		}

		RequestOnceV2 requestOnce = new RequestOnceV2(context, loginEntity.getLoginUrl(),
				new RequestOnceV2.ResponseListener() {
					@Override
					public void onResponse(ResponseEntity result) {
						// A repeat-request response produces no callback at all.
						if (result.getBizCode() != ResponseEntity.ERROR_REPEAT_REQUEST) {
							LoginResponse loginResponse;
							if (result.isSuccess()) {
								loginResponse = result.pareToObject(LoginResponse.class);
								// The flag passed to login replaces the entity's autoLogin before
								// the entity is cached.
								loginEntity.setAutoLogin(setAutoLogin);
								loginResponse.setLoginEntity(loginEntity);
								loginResponse.setSuccess(true);
								CacheUtil.setLoginCache(loginEntity);
								// Starts RequestUtilV2 after a successful login, and logout later
								// stops it.
								RequestUtilV2.start();
							} else {
								loginResponse = new LoginResponse();
								loginResponse.setSuccess(false);
								loginResponse.setTip(result.getMsg());
								if(result.getBizCode() == ResponseEntity.ERROR_NEED_UPGRADE) {
									Version version = result.pareToObject(Version.class);
									if(version != null) {
										VersionManager.showVersion(MyActivityManager.getInstance().currentActivity(),
												loginEntity.getAppName(), version, new VersionListener() {
													@Override
													public void onVersionCheckOver(boolean isCompleted) {
														BaseApplication.instance().removeAllCookie();
														MyActivityManager.getInstance().currentActivity().finish();
														System.exit(0);
													}
												});
										// Returns without calling the listener, so the caller gets
										// no result while the upgrade flow takes over.
										return;
									}
								}
							}
							loginListener.onLoginResult(loginResponse);
						}
					}
				});

		// Replaces a null password with an empty string so the serialized JSON still carries a pwd
		// value, since fastjson leaves out null fields by default.
		if (loginEntity.getPwd() == null) {
			loginEntity.setPwd("");
		}
		Map<String, String> map = new HashMap<>();
		map.put("loginEntity", JSON.toJSONString(loginEntity));
		requestOnce.request(map);
		return true;
	}

	/**
	 * Works like login except for a few steps. It also requires a non-blank tenantId and keeps the
	 * entity's autoLogin as it is. On success it stores the response and tenant id in BaseSettings
	 * and does not start RequestUtilV2.
	 */
	public static boolean selectTenant(Context context,
	                                   final LoginListener loginListener, final LoginEntity loginEntity) {
		if (context == null || loginEntity == null || loginListener == null
				|| StringUtil.isBlank(loginEntity.getTenantId())) {
			return false;
		}

		RequestOnceV2 requestOnce = new RequestOnceV2(context, loginEntity.getSelectTenantUrl(),
				new RequestOnceV2.ResponseListener() {
					@Override
					public void onResponse(ResponseEntity result) {
						if (result.getBizCode() != ResponseEntity.ERROR_REPEAT_REQUEST) {
							LoginResponse loginResponse;
							if (result.isSuccess()) {
								loginResponse = result.pareToObject(LoginResponse.class);
								loginResponse.setLoginEntity(loginEntity);
								loginResponse.setSuccess(true);
								CacheUtil.setLoginCache(loginEntity);

								// 设置全局loginResponse对象
								BaseSettings.getInstance().setLoginResponse(loginResponse);
								BaseSettings.getInstance().setTenantId(loginEntity.getTenantId());
							} else {
								loginResponse = new LoginResponse();
								loginResponse.setSuccess(false);
								loginResponse.setTip(result.getMsg());
								if(result.getBizCode() == ResponseEntity.ERROR_NEED_UPGRADE) {
									Version version = result.pareToObject(Version.class);
									if(version != null) {
										VersionManager.showVersion(MyActivityManager.getInstance().currentActivity(),
												loginEntity.getAppName(), version, new VersionListener() {
													@Override
													public void onVersionCheckOver(boolean isCompleted) {
														BaseApplication.instance().removeAllCookie();
														MyActivityManager.getInstance().currentActivity().finish();
														System.exit(0);
													}
												});
										return;
									}
								}
							}

							loginListener.onLoginResult(loginResponse);
						}
					}
				});

		if (loginEntity.getPwd() == null) {
			loginEntity.setPwd("");
		}
		Map<String, String> map = new HashMap<>();
		map.put("loginEntity", JSON.toJSONString(loginEntity));
		requestOnce.request(map);
		return true;
	}

	/**
	 * When the URL is not blank, the logout request is only queued. RequestUtilV2.stop runs
	 * straight away in every case, without waiting for the response.
	 */
	public static void logout(final String logoutUrl) {
		if(!StringUtil.isBlank(logoutUrl)) {
			RequestUtilV2.request(logoutUrl, null, new RequestOnceV2.ResponseListener() {
				@Override
				public void onResponse(ResponseEntity entity) {
					// Runs on any response, successful or not, tearing down the Volley instance
					// and clearing cookies.
					VolleySingleton.destroy(BaseApplication.getAppContext());
					BaseApplication.instance().removeAllCookie();
				}
			});
		}
		RequestUtilV2.stop();
	}
}
