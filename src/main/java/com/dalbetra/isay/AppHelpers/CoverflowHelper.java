package com.dalbetra.isay.AppHelpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import pl.polidea.coverflow.CoverFlow;

public class CoverflowHelper
{
	/**
	 * Shows one card per drawable id, in array order, so an item's position is its index in
	 * imageResIDs. An id of 0 shows an empty card.
	 */
	public static void SetupCoverFlow(final Context context, CoverFlow coverFlow, final int[] imageResIDs, boolean withReflection, final int imageWidth, final int imageHeight, int initialPosition)
	{
		coverFlow.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return imageResIDs.length;
			}
			
			@Override
			public Object getItem(int position) {
				return imageResIDs[position];
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView card = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
				card.setLayoutParams(new Gallery.LayoutParams(imageWidth, imageHeight));
				card.setScaleType(ImageView.ScaleType.FIT_CENTER);
				if (imageResIDs[position] != 0)
					card.setImageResource(imageResIDs[position]);
				else
					card.setImageDrawable(null);
				return card;
			}
		});
		coverFlow.setSelection(initialPosition);
	}
}
