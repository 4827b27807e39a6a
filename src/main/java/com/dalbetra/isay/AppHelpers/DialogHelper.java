package com.dalbetra.isay.AppHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalbetra.isay.R;

/**
 * The app's dialogs. Each is shown before the method returns.
 */
public class DialogHelper
{
	public static AlertDialog DisplayLoadingDialog(Activity activity)
	{
		AlertDialog dialog = new AlertDialog.Builder(activity)
			.setTitle(R.string.MSG_LOADING_TITLE)
			.setMessage(R.string.MSG_LOADING_CONTENT)
			.setCancelable(false)
			.create();
		dialog.show();
		return dialog;
	}
	
	public static void DisplayActionFailedDialog(Activity activity)
	{
		DisplayMessageDialog(activity, activity.getString(R.string.MSG_ERROR_TITLE), activity.getString(R.string.MSG_ERROR_CONTENT));
	}
	
	public static void DisplayNoInternetDialog(Activity activity)
	{
		DisplayMessageDialog(activity, activity.getString(R.string.CONNECTION_ERROR_TITLE), activity.getString(R.string.CONNECTION_ERROR_CONTENT_INTERNET));
	}
	
	public static void DisplayMessageDialog(Activity activity, String title, String message)
	{
		DisplayMessageDialog(activity, title, message, R.string.MSG_BTN_OK, null);
	}
	
	public static void DisplayMessageDialog(Activity activity, String title, String message, int buttonResID, DialogInterface.OnClickListener onClick)
	{
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(buttonResID, onClick)
			.show();
	}
	
	// The negative button only closes the dialog.
	public static void DisplayMessageDialog(Activity activity, String title, String message, int positiveResID, int negativeResID, DialogInterface.OnClickListener onPositive)
	{
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(positiveResID, onPositive)
			.setNegativeButton(negativeResID, null)
			.show();
	}
	
	public static AlertDialog DisplayMessageDialogWithNoActionBtns(Activity activity, String title, String message)
	{
		AlertDialog dialog = new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setCancelable(false)
			.create();
		dialog.show();
		return dialog;
	}
}
