/*
 * Computes one scale factor from the screen size and applies it to root layouts, so content laid
 * out on a 1080 px wide portrait frame grows to fit the device. The constructor stores the factor
 * and the working size. The static methods read them through ApplicationData.scaling, so that
 * object must be set before any of them run. Each scaling method scales its target around its
 * center, then sets the target's height and its left and top margins so the scaled result starts
 * at the screen's top. When ads are shown, a banner strip stays free at the bottom.
 */
package com.dalbetra.isay.AppHelpers;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalbetra.isay.GameModels.UserProfile;

/**
 * Responsible to ensure:
 * - The 16:9 static display resolution of different devices, by scaling the layouts to the screen.
 * Should call Scale before placing any content.
 **/

public class ResolutionScaler {

	/**
	 * Portrait working size in pixels and the growth factor, set once by the constructor and read
	 * through the getters.
	 */
	private int _width;
	private int _height;
	private float _timesThisNumberFromInput;
	
	public int getWidth() {
		return _width;
	}
	
	public int getheight() {
		return _height;
	}
	
	public float getMagicNumber() {
		return _timesThisNumberFromInput;
	}
	
	/**
	 * Height comes before width, but either order gives the same result: 2560 by 1440 yields
	 * height 2560, width 1440 and factor 1440/1080, about 1.333.
	 */
	public ResolutionScaler(float inputHeight, float inputWidth) {

		//the calculated screen working size
		float adaptiveHeight = 0;
		float adaptiveWidth = 0;
		//Increase the display with the times this number.
		float retainedMultiplayerNumber = 0;
		
		//Swap to portrait if given in landscape
		if (inputWidth > inputHeight){
			adaptiveHeight = inputWidth;
			adaptiveWidth = inputHeight;
		}else{
			adaptiveHeight = inputHeight;
			adaptiveWidth = inputWidth;
		}
		// With this flag set to true the first branch always decides, so the factor is width/1080
		// and the working size stays the screen size.
		boolean borderBasedOnWidth = true;
		
		if(borderBasedOnWidth){
			retainedMultiplayerNumber = adaptiveWidth/1080; //Define growth
		}else if((adaptiveHeight / adaptiveWidth) > 1.76 
			  && (adaptiveHeight / adaptiveWidth) < 1.79){
				retainedMultiplayerNumber = adaptiveWidth/1080; //Define growth
		}else if((adaptiveHeight / adaptiveWidth) > ((double)16/9)){
				adaptiveHeight = (int)((adaptiveWidth * 16) / 9);
				
				retainedMultiplayerNumber = adaptiveWidth/1080; //Define growth
		}else{
			adaptiveWidth = (int)((adaptiveHeight * 9) / 16);
			
			retainedMultiplayerNumber = adaptiveHeight/1920; //Define growth
		}
		
		this._width = (int)adaptiveWidth;
		this._height = (int)adaptiveHeight;
		this._timesThisNumberFromInput = retainedMultiplayerNumber;
	}
	
	/**
	 * Ads are hidden when myFBID is 0 or remove ads was bought. In that case the parent is
	 * centered, which needs it to be a LinearLayout inside a FrameLayout, or the casts throw
	 * ClassCastException.
	 */
	public static void ScaleLinearLayout(Context context, final LinearLayout target) {
		boolean showAds = true;
		
		if (UserProfile.myFBID == 0 || UserProfile.hasPurchasedRemoveAds) {
			showAds = false;
			
			LinearLayout pp = (LinearLayout) target.getParent();
			pp.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams parentLp = (FrameLayout.LayoutParams) pp.getLayoutParams();
			parentLp.gravity = Gravity.CENTER;
			pp.setLayoutParams(parentLp);
		}
		
		ScaleLinearLayout(context, target, showAds);
	}
	
	public static void ScaleLinearLayout(Context context, final LinearLayout target, boolean showAds) {
		target.setScaleX(ApplicationData.scaling.getMagicNumber());
		target.setScaleY(ApplicationData.scaling.getMagicNumber());

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		boolean isBigScreen = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		
		// Banner height before scaling is 50 below 250 dpi and 150 otherwise, times 1.8 (90 or
		// 270) on large or bigger screen layouts; it is then multiplied by the factor to get
		// pixels.
		int Small_AdDisplayHeight = isBigScreen ? (int) (50 * 1.8) : 50;
		int Tall_AdDisplayHeight = isBigScreen ? (int) (150 * 1.8) : 150;
		
		boolean isFullHD = size.x == 1080;
		int adHeight = dm.densityDpi < 250 ? Small_AdDisplayHeight : Tall_AdDisplayHeight;
		float bannesDetectedHeightPx = adHeight * ApplicationData.scaling.getMagicNumber();
		// Example on a 1440 by 2560 screen at 560 dpi, normal size, factor 1.333: banner 200 px,
		// free height 2360, height 2360/1.333 = 1770, top margin (1770 - 2360)/-2 = 295. Scaling
		// 1770 around its center then spans 0 to 2360, leaving 200 px for the banner. The left
		// margin (1440 - 1080)/2 = 180 does the same for a 1080 wide target; this is integer
		// division, so an odd difference is truncated.
		float redusedBy50PercentWidthOfInput = (showAds) ? (size.x - 1080) / 2 : 0;
		float redusedBy50PercentHeightOfInput = (showAds && isFullHD == false) ? ((((size.y - bannesDetectedHeightPx) / ApplicationData.scaling.getMagicNumber()) - (size.y - bannesDetectedHeightPx)) / -2) : 0;
		
		// The target's params are cast to LinearLayout's, so its parent must be a LinearLayout.
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) target.getLayoutParams();
		p.height = (showAds) ? (int) ((size.y - bannesDetectedHeightPx) / ApplicationData.scaling.getMagicNumber()) : (int) (size.y / ApplicationData.scaling.getMagicNumber()); // leave room for the banner when ads are shown
		
		p.setMargins((int) redusedBy50PercentWidthOfInput, (int) redusedBy50PercentHeightOfInput, 0, 0);
		target.setLayoutParams(p);
	}
	
	/**
	 * Same ad rule as ScaleLinearLayout, but the parent is left unchanged.
	 */
	public static void ScaleRelativeLayout(Context context, final RelativeLayout target) {
		boolean showAds = true;
		
		if (UserProfile.myFBID == 0 || UserProfile.hasPurchasedRemoveAds) {
			showAds = false;
		}
		
		ScaleRelativeLayout(context, target, showAds);
	}
	
	public static void ScaleRelativeLayout(Context context, final RelativeLayout target, boolean showAds) {
		target.setScaleX(ApplicationData.scaling.getMagicNumber());
		target.setScaleY(ApplicationData.scaling.getMagicNumber());
	
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		boolean isBigScreen = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		
		int Small_AdDisplayHeight = isBigScreen ? (int) (50 * 1.8) : 50;
		int Tall_AdDisplayHeight = isBigScreen ? (int) (150 * 1.8) : 150;
					
		boolean isFullHD = size.x == 1080;
		int adHeight = dm.densityDpi < 250 ? Small_AdDisplayHeight : Tall_AdDisplayHeight;
		float bannesDetectedHeightPx = adHeight * ApplicationData.scaling.getMagicNumber();
		float redusedBy50PercentWidthOfInput = (showAds) ? (size.x - 1080) / 2 : 0;
		float redusedBy50PercentHeightOfInput = (showAds && isFullHD == false) ? ((((size.y - bannesDetectedHeightPx) / ApplicationData.scaling.getMagicNumber()) - (size.y - bannesDetectedHeightPx)) / -2) : 0;

		// As in ScaleLinearLayout, this cast needs the RelativeLayout to sit inside a
		// LinearLayout.
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) target.getLayoutParams();
		p.height = (showAds) ? (int) ((size.y - bannesDetectedHeightPx) / ApplicationData.scaling.getMagicNumber()) : (int) (size.y / ApplicationData.scaling.getMagicNumber()); // leave room for the banner when ads are shown

		p.setMargins((int) redusedBy50PercentWidthOfInput, (int) redusedBy50PercentHeightOfInput, 0, 0);
		target.setLayoutParams(p);
	}

	
	//Like ScaleRelativeLayout, but never leaves room for a banner.
	public static void ScaleRelativeLayoutForChat(Context context, final RelativeLayout target) {
		target.setScaleX(ApplicationData.scaling.getMagicNumber());
		target.setScaleY(ApplicationData.scaling.getMagicNumber());
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		float bannesDetectedHeightPx = 0;
		boolean isFullHD = size.x == 1080;
		// The left margin is applied in every case, and the top margin is skipped only on 1080 px
		// wide screens.
		float redusedBy50PercentWidthOfInput = (size.x - 1080) / 2;
		float redusedBy50PercentHeightOfInput = (isFullHD == false) ? ((((size.y - bannesDetectedHeightPx) / ApplicationData.scaling.getMagicNumber()) - (size.y - bannesDetectedHeightPx)) / -2) : 0;
		
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) target.getLayoutParams();
		p.height = (int) (size.y / ApplicationData.scaling.getMagicNumber());
		
		p.setMargins((int) redusedBy50PercentWidthOfInput, (int) redusedBy50PercentHeightOfInput, 0, 0);
		target.setLayoutParams(p);
	}
	
	public static void RelativeLayoutMarginTopFixAfterScaling(View target){
		RelativeLayout.LayoutParams defaultLP = (RelativeLayout.LayoutParams)target.getLayoutParams();
		
		/* 
		 * A view is scaled around its center, so the scaled content grows past the top.
		 * This is why defaultLP.topMargin is lowered by half of the overflow.
		 */
		int removePixelsYInImage = (int)((1920f * ApplicationData.scaling.getMagicNumber()) - ApplicationData.scaling.getheight()) / 2;
		
		defaultLP.setMargins(defaultLP.leftMargin, defaultLP.topMargin - removePixelsYInImage, defaultLP.rightMargin, defaultLP.bottomMargin);
		target.setLayoutParams(defaultLP);
	}
}
