package com.mirabex.tunekast3.activities.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ColorChanger {

	/** A drawable of the colour with only the flagged corners rounded to the radius. */
	public static Drawable buildRoundedDrawable(Context context, float radius, int color, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadii(cornerRadii(radius, topLeft, topRight, bottomRight, bottomLeft));
		return drawable;
	}

	/** x and y radii of each corner, in the order top left, top right, bottom right, bottom left. */
	public static float[] cornerRadii(float radius, boolean... corners) {
		float[] radii = new float[8];
		for (int i = 0; i < radii.length; i++) {
			radii[i] = corners[i / 2] ? radius : 0;
		}
		return radii;
	}
}
