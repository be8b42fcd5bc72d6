package com.mirabex.tunekast3.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mirabex.tunekast3.activities.utils.ColorChanger;

/** An ImageView whose image is clipped to the radius on its enabled corners. */
public class RoundedImageView extends ImageView {

	private final Path clip = new Path();
	private float radius;
	private boolean[] corners = { true, true, true, true };

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRadius(float radius) {
		this.radius = radius;
		invalidate();
	}

	/** Corners in the order top left, top right, bottom right, bottom left. */
	public void setCornersEnabled(boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
		corners = new boolean[] { topLeft, topRight, bottomRight, bottomLeft };
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), ColorChanger.cornerRadii(radius, corners), Path.Direction.CW);
		canvas.clipPath(clip);
		super.onDraw(canvas);
	}
}
