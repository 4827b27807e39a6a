/*
 * Runs one XMLReqManager request off the UI thread. Back on the UI thread, it either shows the
 * no-internet dialog or hands the parsed response to an AsyncCallRunnable and runs it.
 */
package com.dalbetra.isay.Models;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dalbetra.isay.AppHelpers.DialogHelper;

public class AsyncCallHandler extends
		AsyncTask<XMLReqManager, Void, XMLReqManager> {
	/**
	 * Written on the worker thread in doInBackground and read on the UI thread in onPostExecute.
	 * AsyncTask makes that write visible to the UI thread.
	 */
	private XMLReqStatus executeResult;
	private Context currentContext;
	private AsyncCallRunnable onCompleteExe;
	private AlertDialog showingDialog;
	
	public AsyncCallHandler(Context a_currentContext,AsyncCallRunnable runOnComp)
	{
		this.currentContext = a_currentContext;
		this.onCompleteExe = runOnComp;
	}
	public AsyncCallHandler(Context a_currentContext,AsyncCallRunnable runOnComp, AlertDialog a_currentLoadingDialog)
	{
		this.currentContext = a_currentContext;
		this.onCompleteExe = runOnComp;
		this.showingDialog = a_currentLoadingDialog;
	}
	
	/**
	 * Only the first manager is used, so at least one must be passed.
	 */
	@Override
	protected XMLReqManager doInBackground(XMLReqManager... reqMangers) {
		this.executeResult = reqMangers[0].SendRequestToXMLServer();
		return reqMangers[0];
	}
	
	@Override
	protected void onPostExecute(XMLReqManager result) {
		switch(this.executeResult)
		{
			case NO_INTERNET:
				if(this.showingDialog != null)
				{
					this.showingDialog.dismiss();
				}
				// The cast needs currentContext to be an Activity, or it throws
				// ClassCastException.
				DialogHelper.DisplayNoInternetDialog((Activity) currentContext);
				break;
			case EXECUTE_FAILED:
				if(this.showingDialog != null)
				{
					this.showingDialog.dismiss();
				}
				DialogHelper.DisplayNoInternetDialog((Activity) currentContext);
				break;
			// xmlResp is filled before run() so the callback can read it. The loading dialog is
			// not dismissed on this path.
			case SUCCESS:
				this.onCompleteExe.xmlResp = result.callResult;
				this.onCompleteExe.run();
				break;
		}
	}


}
