/*
 * Holds one intent extra: its key, value and class.
 */
package com.dalbetra.isay.AppHelpers;

class IntentExtraSpec
{
	public String keyName;
	public Object value;
	public Class<?> objectClass;
}
