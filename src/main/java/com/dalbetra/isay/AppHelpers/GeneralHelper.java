/*
 * Formats an int with grouping separators, e.g. 1234567 as 1,234,567 under an English default
 * locale.
 */
package com.dalbetra.isay.AppHelpers;

import java.text.DecimalFormat;

public class GeneralHelper
{	
	public static String NumberWithThousandSeperator(int input)
	{
		DecimalFormat formatter = new DecimalFormat("#,##0");         
		return formatter.format(input);
	}
}
