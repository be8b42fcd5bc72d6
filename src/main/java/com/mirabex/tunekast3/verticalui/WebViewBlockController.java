/*
 * Binds one `WebViewBlockData` to a tile. The first time, it inflates a `VerticalViewWebViewCell`;
 * otherwise it clears the reused cell. It then copies every data field onto the cell, along with
 * the placeholder image, the image size taken from the dimension resources, and a two-line limit.
 */
package com.mirabex.tunekast3.verticalui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mirabex.tunekast3.R;

/** A web page tile: fills a new or reused VerticalViewWebViewCell with its data. */
public class WebViewBlockController extends BlockController {

	public WebViewBlockController(VerticalUIFactory factory, WebViewBlockData data) {
		super(factory, data);
	}

	public VerticalViewWebViewCell getView(VerticalViewWebViewCell cell, ViewGroup parent) {
		if (cell == null) {
			cell = (VerticalViewWebViewCell) LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_view_webview_cell, parent, false);
			// The controller has to be set before `initialize`, because the tile's base class
			// reads its data from it.
			cell.controller = this;
			cell.initialize();
		} else {
			cell.clearBlockData();
		}
		WebViewBlockData data = (WebViewBlockData) getData();
		cell.controller = this;
		cell.analyticsEvent = new VerticalItemView.AnalyticsEvent(data.analyticsEvent);
		cell.setWebController(this);
		cell.setUrl(data.url);
		cell.setDestType(data.destType);
		cell.setLine1(data.line1);
		cell.setTitleText(data.title);
		cell.setNextScreenTitle(data.nextScreenTitle);
		cell.setImgUrl(data.imgUrl);
		cell.setImgMd5(data.imgMd5);
		cell.setPauseAudio(data.pauseAudio);
		// The placeholder is set on every bind, so a reused cell doesn't keep showing the previous
		// tile's image.
		cell.getImageView().setImageResource(R.drawable.tile_placeholder);
		Calculations calculations = getCalculations();
		cell.setImageSize(calculations.dimenInPixels(R.dimen.n_vertical_cell_image_width), calculations.dimenInPixels(R.dimen.n_vertical_cell_image_height));
		cell.setMaxLines(2);
		return cell;
	}
}
