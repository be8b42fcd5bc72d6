package com.mirabex.tunekast3.verticalui;

import android.content.res.Resources;

/** One block of the home screen: its data, the factory that built it, and sizes from resources. */
public class BlockController {

	private final VerticalUIFactory factory;
	private final Object data;

	public BlockController(VerticalUIFactory factory, Object data) {
		this.factory = factory;
		this.data = data;
	}

	public VerticalUIFactory getFactory() {
		return factory;
	}

	public Object getData() {
		return data;
	}

	public Calculations getCalculations() {
		return new Calculations(factory.getMainActivity().getResources());
	}

	public static class Calculations {

		private final Resources resources;

		Calculations(Resources resources) {
			this.resources = resources;
		}

		public float dimen(int id) {
			return resources.getDimension(id);
		}

		public int dimenInPixels(int id) {
			return resources.getDimensionPixelSize(id);
		}
	}
}
