/*
 * Callback with an empty run. AsyncCallHandler fills xmlResp before calling run.
 */
package com.dalbetra.isay.Models;

public class AsyncCallRunnable implements Runnable {
	public XMLResponseModel xmlResp;
	@Override
	public void run() {
	
	}
}
