package com.evrolia.dcrm.server;

import android.content.Context;
import android.os.Handler;

import com.evrolia.dcrm.Loginpage;

public class CheckConnection {
	Context mContext;
	Handler mHandler;
	String methodType;

	public CheckConnection(Context context, Handler handler, String methodType) {
		mContext = context;
		mHandler = handler;
		this.methodType = methodType;
	}

	/**
	 * Runs the web service method in a ParseThread when the network is available, else sends 10 (Time Out).
	 */
	public void checkNetworkAvailability(String methodName) {
		if (Loginpage.isNetworkAvailable(mContext)) {
			new ParseThread(mContext, mHandler, methodName).start();
		} else {
			mHandler.sendEmptyMessage(10);
		}
	}
}
