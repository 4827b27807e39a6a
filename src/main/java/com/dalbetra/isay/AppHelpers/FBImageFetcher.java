/*
 * Image view that loads the large Graph profile picture for a numeric id, fitted to a square, and
 * sizes itself with LinearLayout parameters; the second constructor also sets margins.
 */
package com.dalbetra.isay.AppHelpers;

import android.content.Context;
import android.widget.LinearLayout;

import com.selnozo.shutterbug.FetchableImageView;

public class FBImageFetcher extends FetchableImageView
{					  			
	public FBImageFetcher (Context con, long targetFBID, int width, int height)
	{
		super(con, null);
		String url = String.format("http://graph.facebook.com/%d/picture?type=large", targetFBID);		
		
		setImageFitSquare(url);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
		this.setLayoutParams(param);		
	}
	
	public FBImageFetcher (Context con, long targetFBID, int width, int height, int mLeft, int mTop, int mRight, int mBottom)
	{
		super(con, null);
		String url = String.format("http://graph.facebook.com/%d/picture?type=large", targetFBID);		
		
		setImageFitSquare(url);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
		param.setMargins(mLeft, mTop, mRight, mBottom);
		this.setLayoutParams(param);		
	}	
}
