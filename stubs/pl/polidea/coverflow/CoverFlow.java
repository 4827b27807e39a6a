// Stand-in for pl.polidea.coverflow.CoverFlow (a cover-flow widget library), which can't be had here.
package pl.polidea.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A plain horizontal Gallery in the place of the cover flow: no 3D turn and no reflections, and the
 * CoverFlow XML attributes are not read. Adapter, spacing, selection and the item listeners are
 * Gallery's own.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {

	public CoverFlow(Context context) {
		super(context);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
