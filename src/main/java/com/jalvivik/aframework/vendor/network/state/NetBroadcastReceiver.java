/*
 * On every received broadcast, saves the previous network state held in
 * BaseApplication.mNetWorkState, refreshes it through NetUtils, and passes the old and new values
 * to each handler in the static list.
 */
package com.jalvivik.aframework.vendor.network.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvivik.aframework.base.BaseApplication;
import com.jalvivik.aframework.util.NetUtils;

import java.util.ArrayList;

public class NetBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Static, so every receiver instance notifies the same handlers, and a handler stays
	 * registered until it is removed from this list.
	 */
	public static ArrayList<netEventHandler> mListeners = new ArrayList<netEventHandler>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Read before the refresh so that handlers get both the old and the new state.
		int preNetType = BaseApplication.mNetWorkState;
		BaseApplication.mNetWorkState = NetUtils.getNetworkState(context);
		if (mListeners.size() > 0)// 通知监听者网络状态变化
		{
			for (netEventHandler handler : mListeners) {
				handler.onNetChange(preNetType, BaseApplication.mNetWorkState);
			}
		}
	}

	public interface netEventHandler {
		void onNetChange(int preNetType, int netType);
	}
}
