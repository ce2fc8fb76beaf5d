/*
 * Reacts to a broadcast by checking for an active network after a 600 ms pause. When one is
 * available it toasts whether mobile data or Wi-Fi is connected or connecting; otherwise it shows
 * a failure dialog and toast and clears both connection flags in AppVar. onReceive stores the
 * context in mcontext and NetworkAvailable fills manager, so NetworkState may only run after
 * NetworkAvailable returns true, which the if-branch ensures.
 */
package com.zalvevia.china_erp.control.home.staticutil;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.utils.L;

/** 
 * 网络监听
 */
public class NetWorkRecevice extends BroadcastReceiver {
	/**
	 * Set by NetworkAvailable and reused by NetworkState; null until the first check.
	 */
	private ConnectivityManager manager;
	private Context mcontext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mcontext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
		builder.setTitle("连接失败");
		builder.setMessage("无法连接网络").setNegativeButton("确定", null);

		if (NetworkAvailable()) {
			L.d("网络连接正常");
			NetworkState();
		} else {
			L.d("网络连接失败");
			builder.show();
			AppVar.setConnMobile(false);
			AppVar.setConnWIFI(false);
			Toast.makeText(mcontext, "无法连接网络，请重试", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 判断网络连接是否正常
	 * 
	 * @return boolean
	 */
	private boolean NetworkAvailable() {
		try {
			// Blocks the thread running onReceive for 600 ms before reading the active network; an
			// interruption lands in the catch and the method reports no network.
			Thread.sleep(600);
			manager = (ConnectivityManager) mcontext
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (manager != null) {
				NetworkInfo networkInfo = manager.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断当前网络状态
	 */
	private void NetworkState() {
		// 没有移动网络（或 Wi-Fi）的设备上 getNetworkInfo 返回 null
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
		// The two checks are independent, so two toasts appear if both are connected or
		// connecting; a null state matches neither.
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			Toast.makeText(mcontext, "当前为网络状态为MOBILE", Toast.LENGTH_SHORT).show();
			L.d("当前为网络状态为MOBILE");
		}

		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			Toast.makeText(mcontext, "当前为网络状态为Wi-Fi", Toast.LENGTH_SHORT).show();
			L.d("当前为网络状态为Wi-Fi");
		}
	}
}
