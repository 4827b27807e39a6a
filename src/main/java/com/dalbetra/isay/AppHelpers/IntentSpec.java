/*
 * Pairs a destination activity class with a list of extra specs, stored exactly as passed.
 */
package com.dalbetra.isay.AppHelpers;

import java.util.List;

class IntentSpec
{
	public Class<?> destActivity;
	public List<IntentExtraSpec> intentExtra;
	
	public IntentSpec (List<IntentExtraSpec> extras, Class<?> destinationActivity)
	{
		intentExtra = extras;
		destActivity = destinationActivity;
	}
}
