package com.dalbetra.isay.AppHelpers;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class AnimationHelper
{
	/**
	 * Fades target out with an ease-out curve after delay ms, over duration ms, and hides it at the
	 * end when asked. A new call replaces one still waiting; a view already hidden is left alone.
	 */
	public static void EaseOutForTarget(final View target, int duration, int delay, final boolean hideWhenDone)
	{
		if (target.getVisibility() != View.VISIBLE)
			return;
		
		target.animate().cancel();
		target.animate()
			.alpha(0f)
			.setDuration(duration)
			.setStartDelay(delay)
			.setInterpolator(new DecelerateInterpolator())
			.withEndAction(new Runnable() {
				@Override
				public void run() {
					if (hideWhenDone)
						target.setVisibility(View.GONE);
				}
			});
	}
}
