/*
 * Loads every typeface once into static fields, then styles text views and buttons from enum
 * choices: typeface, a pixel size converted to whole dip, an RGB text color, and a vertical shadow
 * whose color depends on the text color. FontHelperInit must run before any setter, or the
 * looked-up typeface is null; ISayApplication.onCreate calls it at startup. The size conversion
 * also needs ApplicationData.displayDensity, which ISayApplication sets after fonts load.
 */
package com.dalbetra.isay.AppHelpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

public class FontHelper
{    
	/**
	 * Each FontType selects one cached typeface field; FontColor and ShadowSize map to fixed
	 * values in ColorValueGet and SetShadow.
	 */
	public static enum FontType      { MSR100, MSR300, MSR500, MSR700, MSR900, MSR1000, RLOUD, RJAZZY };
	public static enum FontColor     { Blue , Brown , MediumBrown, DarkBrown, NavBarBrown, White, Gray, LightGray, Orange, PaleBlue, Green, ChatBlue, ChatGray, ChatGreen, ChatRed, ChatPurple, ChatBrown }
    public static enum ShadowSize    { None, Small_ABOVE, Medium_ABOVE, Large_ABOVE, Small_BELOW, Medium_BELOW, Large_BELOW }
        	
	/**
	 * These stay null until FontHelperInit fills them, and are shared by all callers for the
	 * process lifetime.
	 */
	private static Typeface TF_MSR100 = null;    
    private static Typeface TF_MSR300 = null;
    private static Typeface TF_MSR500 = null;
    private static Typeface TF_MSR700 = null;
    private static Typeface TF_MSR900 = null;
    private static Typeface TF_MSR1000 = null;
    private static Typeface TF_RLOUD = null;
    private static Typeface TF_RJAZZY = null;
	        
    public static void FontHelperInit(Context appContext)
    {    	    	    	
    	// Typeface.createFromAsset throws if a named font file is absent from the assets folder,
    	// so a missing font stops initialization.
    	AssetManager aMan = appContext.getAssets();
    	
    	//get MuseoSansRounded fonts	    	
    	TF_MSR100 = Typeface.createFromAsset(aMan, "fonts/" + "museosansrounded_100.otf");	    	
    	TF_MSR300 = Typeface.createFromAsset(aMan, "fonts/" + "museosansrounded_300.otf");
    	TF_MSR500 = Typeface.createFromAsset(aMan, "fonts/" + "museosansrounded_500.otf");
    	TF_MSR700 = Typeface.createFromAsset(aMan, "fonts/" + "museosansrounded_700.otf");
    	TF_MSR900 = Typeface.createFromAsset(aMan, "fonts/" + "museosansrounded_900.otf");
    	TF_MSR1000 = Typeface.createFromAsset(aMan, "fonts/" + "museosansrounded_1000.otf");
    	
    	//get RatherJazzy and RatherLoud fonts
    	TF_RJAZZY = Typeface.createFromAsset(aMan, "fonts/" + "ratherjazzy.otf");
    	TF_RLOUD = Typeface.createFromAsset(aMan, "fonts/" + "ratherloud.otf");    	    	    	    	           
    }
    
    /**
     * DO NOT use for buttons
     */
    public static void SetTextViewFont (TextView target, FontType font, float fontSizePX, FontColor color, ShadowSize shadow)
    {
    	target.setTypeface(FontTypefaceGet(font));
    	// The pixel size is divided by density and rounded to whole dip, e.g. 31 px at density 2.0
    	// gives 16 dip. ApplicationData.displayDensity must already be set.
    	target.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(fontSizePX / ApplicationData.displayDensity + 0.5));    	
    	target.setTextColor(ColorValueGet(color));
    	
    	SetShadow(target, ShadowColorChooser(color), shadow);
    }       
            
    /**
     * Same steps as SetTextViewFont, with the same px-to-dip rounding; SetShadow accepts the
     * Button because Button is a TextView.
     */
    public static void SetButtonFont (Button target, FontType font, float fontSizePX, FontColor color, ShadowSize shadow)
    {
    	target.setTypeface(FontTypefaceGet(font));
    	target.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(fontSizePX / ApplicationData.displayDensity + 0.5));
    	target.setTextColor(ColorValueGet(color));
    	
    	SetShadow(target, ShadowColorChooser(color), shadow);
    }
    
    public static void SetButtonFont (Button target, FontType font, float fontSizePX, FontColor color, ShadowSize shadow, int textPadLeft)
    {
    	SetButtonFont(target, font, fontSizePX, color, shadow);    	
    	// setPadding replaces all four sides, so any top, right or bottom padding from the
    	// button's background becomes 0.
    	target.setPadding(textPadLeft, 0, 0, 0);
    }
    
    /**
     * White and Orange text get a black shadow and every other color a white one; the initial
     * WHITE covers any constant not listed.
     */
    private static int ShadowColorChooser(FontColor textColor)
    {
    	int color = Color.WHITE;
    	
    	switch(textColor)
    	{
    		case Blue:
    		case Brown:
    		case MediumBrown:
    		case DarkBrown:
    		case NavBarBrown:
    		case Gray:
    		case LightGray:
    		case PaleBlue:
    		case ChatBlue:
    		case ChatGray:
    		case ChatGreen:
    		case ChatPurple:
    		case ChatBrown:
    		case ChatRed:
    		case Green:
    			color = Color.WHITE;
    			break;
    			
    		case White:
    		case Orange:
    			color = Color.BLACK;
    			break;    			
    	}
    	
    	return color;
    }
    
    private static Typeface FontTypefaceGet(FontType font)
    {
    	// Returns the cached typeface, which is null if FontHelperInit has not run; the default
    	// branch falls back to the loud face.
    	Typeface typeface = null;
    	
    	switch (font)
		{
			case MSR100:
			{
				typeface = TF_MSR100;
				break;
			}
			
			case MSR300:
			{
				typeface = TF_MSR300;
				break;
			}	
			
			case MSR500:	
			{
				typeface = TF_MSR500;
				break;
			}	
			
			case MSR700:
			{
				typeface = TF_MSR700;
				break;
			}	
			
			case MSR900:
			{
				typeface = TF_MSR900;
				break;
			}	
			
			case MSR1000:
			{
				typeface = TF_MSR1000;
				break;
			}	
			
			case RLOUD:  
			{
				typeface = TF_RLOUD;
				break;
			}	
			
			case RJAZZY: 
			{
				typeface = TF_RJAZZY;
				break;
			}	
			
			default:
			{
				typeface = TF_RLOUD;
			}
				
		}
    	
    	return typeface;
    }
    
    /**
     * Color.rgb yields fully opaque colors, so every text color here has alpha 255; unknown values
     * stay black.
     */
    private static int ColorValueGet(FontColor color)
    {
    	int colorVal = Color.BLACK;
    	
    	switch (color)
		{
			case Blue: 
			{
				colorVal = Color.rgb(57, 93, 123);			
				break;
			}
			
			case Brown:
			{				
				colorVal = Color.rgb(184, 90, 45);
				break;
			}	
				
			case MediumBrown:
			{
				colorVal = Color.rgb(170, 77, 26);
				break;
			}
			
			case DarkBrown: colorVal = Color.rgb(124, 63, 28);
				break;
				
			case NavBarBrown: colorVal = Color.rgb(134, 26, 0);
				break;
				
			case Green: colorVal = Color.rgb(110, 171, 93);
				break;
			
			case White:
			{				
				colorVal = Color.rgb(255, 255, 255);
				break;
			}	
			
			case Gray:
			{
				colorVal = Color.rgb(138, 133, 126);
				break;
			}	
			
			case LightGray: 
			{
				colorVal = Color.rgb(150, 145, 137);
				break;
			}	
			
			case Orange: 
			{
				colorVal = Color.rgb(255, 147, 43);
				break;
			}
			
			case PaleBlue: colorVal = Color.rgb(104, 182, 229);
				 
				break;
				
			case ChatBlue: colorVal = Color.rgb(52, 107, 155);
				 
				break;
				
			case ChatGray: colorVal = Color.rgb(100, 100, 100);
				 
				break;
				
			case ChatGreen: colorVal = Color.rgb(60, 129, 69);
				 
				break;
				
			case ChatRed: colorVal = Color.rgb(182, 21, 28);
				 
				break;
				
			case ChatPurple: colorVal = Color.rgb(137, 81, 145);
				 
				break;
				
			case ChatBrown: colorVal = Color.rgb(212, 135, 91);
				 
				break;
				
			default:
			{
				colorVal = Color.BLACK;
			}
	    				
		}
    	
    	return colorVal;
    }
    
    /**
     * Shadows always use a 1 px blur radius and no horizontal offset; negative dy draws above the
     * text, positive below, e.g. Medium_BELOW gives dy 3. None still keeps radius 1, so it draws a
     * centered halo rather than removing the shadow.
     */
    private static void SetShadow(TextView target, int shadowColor, ShadowSize shadowSize)
    {
    	float shadow_radius = 1;
    	float shadow_dx = 0;
    	float shadow_dy = 0;
    	
    	switch(shadowSize)
    	{
	    	case None:
	    	{
	    		shadow_dy = 0;
	    		break;
	    	}
	    	
	    	case Small_ABOVE:
	    	{
	    		shadow_dy = -2;
	    		break;
	    	}
	    	
	    	case Medium_ABOVE:
	    	{
	    		shadow_dy = -3;
	    		break;
	    	}
	    	
	    	case Large_ABOVE:
	    	{
	    		shadow_dy = -4;
	    		break;
	    	}
	    	
	    	case Small_BELOW:
	    	{
	    		shadow_dy = 2;
	    		break;
	    	}
	    	
	    	case Medium_BELOW:
	    	{
	    		shadow_dy = 3;
	    		break;
	    	}
	    	
	    	case Large_BELOW:
	    	{
	    		shadow_dy = 4;
	    		break;
	    	}
    	}
    	
    	target.setShadowLayer(shadow_radius, shadow_dx, shadow_dy, shadowColor);
    }
	
}
