package com.mirabex.tunekast3.verticalui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of the home screen's tiles. Its block controller is set before initialize and gives the
 * tile its data; the analytics event, when the block names one, goes with a tap.
 */
public class VerticalItemView extends RelativeLayout {

	protected BlockController controller;
	protected AnalyticsEvent analyticsEvent;

	public VerticalItemView(Context context) {
		super(context);
	}

	public VerticalItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initialize() {
	}

	/** The block this tile shows; its getData() is the block's data. */
	public BlockController getData() {
		return controller;
	}

	public void clearBlockData() {
		analyticsEvent = null;
	}

	public static class AnalyticsEvent {

		private final String name;

		public AnalyticsEvent(String name) {
			this.name = name;
		}

		public boolean supported() {
			return !TextUtils.isEmpty(name);
		}

		public String getAnalyticsEventName() {
			return name;
		}
	}
}
