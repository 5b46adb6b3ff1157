/*
 * Runs one named server call on a background thread and reports its integer result to a UI Handler
 * as the Message's what field. The method name chosen at construction picks which WebserviceCall
 * method runs; the extra string parameters are stored but not passed to those calls. Any exception
 * is reported as code 98.
 */
package com.evrolia.dcrm.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class ParseThread extends Thread {
	Handler mUIHandler;
	Context mContext;
	String methodType;String paramString1,paramString2,paramString3,paramString4;

	/**
	 * The constructors differ only in how many of the optional string parameters they store.
	 */
	public ParseThread(Context context, Handler handler, String methodType) {
		mUIHandler = handler;
		mContext = context;
		this.methodType = methodType;
	}
	public ParseThread(Context context, Handler handler, String methodType, String param1,String param2) {
		mUIHandler = handler;
		mContext = context;
		this.methodType = methodType;
		this.paramString1 = param1;
		this.paramString2 = param2;
	}
	public ParseThread(Context context, Handler handler, String methodType, String param1,String param2,String param3) {
		mUIHandler = handler;
		mContext = context;
		this.methodType = methodType;
		this.paramString1 = param1;
		this.paramString2 = param2;
		this.paramString3 = param3;
	}
	public ParseThread(Context context, Handler handler, String methodType, String param1,String param2,String param3,String param4) {
		mUIHandler = handler;
		mContext = context;
		this.methodType = methodType;
		this.paramString1 = param1;
		this.paramString2 = param2;
		this.paramString3 = param3;
		this.paramString4 = param4;
	}


	/**
	 * Matches methodType ignoring case; if no name matches, i stays 0 and 0 is sent. Nothing is
	 * posted when the handler is null, so the caller then gets no reply.
	 */
	public void run() {
		Message message = new Message();
		try {
			System.out.println("***********Inside Parsethread**********");
			WebserviceCall webserviceCall = new WebserviceCall(mContext);
			int i = 0;


			if (methodType.equalsIgnoreCase("getDonorPlankImage"))
			{
				i = webserviceCall.getDonorPlankImage();
			}
			else if (methodType.equalsIgnoreCase("getDcrEquipmentImage"))
			{
				i = webserviceCall.getDcrEquipmentImage();
			} 
			else if (methodType.equalsIgnoreCase("getDonorEquipment2Image"))
			{
				i = webserviceCall.getDonorEquipment2Image();
			}
			else if (methodType.equalsIgnoreCase("getDonorEquipment3Image"))
			{
				i = webserviceCall.getDonorEquipment3Image();
			}

			else if (methodType.equalsIgnoreCase("getSCHOOLStudentDetails"))
			{
				i= webserviceCall.getSCHOOLStudentDetails();
			}

			Log.d("cricbuzz", "JSON PARSED");
			message.what = i;
			System.out.println(i);
			if (mUIHandler != null) {
				Log.d("cricbuzz", "JSON SENT");
				mUIHandler.sendMessage(message);
				Log.d("cricbuzz", "JSON AFTER SENT");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A fixed 98 marks any thrown exception, so the receiver cannot tell which call or
			// which step failed.
			message.what = 98;
			if (mUIHandler != null) {
				mUIHandler.sendEmptyMessage(message.what);
			}
		}
	}
}
