/*
 * A list cell that shows a rounded image with an optional title strip under it and, when tapped,
 * sends an in-app broadcast carrying its destination type, URL, display lines and image details.
 * Setters fill those values while the cell is bound, and clearBlockData resets them to their
 * defaults. initialize must run before setTitleText, clearText, hideTitleView, showTitle or
 * clearBlockData, because it looks up the title and image views those methods use. A tap can also
 * pause playing audio, but only when pauseAudio is set and a web controller is attached.
 */
package com.mirabex.tunekast3.verticalui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.utils.ColorChanger;
import com.mirabex.tunekast3.views.RoundedImageView;

public class VerticalViewWebViewCell extends VerticalItemView {

	private TextView titleView = null;
	private RoundedImageView imageView = null;
	private String url = "";
	private WebViewBlockController webController;
	private boolean pauseAudio = false ;
	private String destType = "";
	private String nextScreenTitle = "";
	private String line1 = "";
	private String imgUrl = "";
	private String imgMd5 = "";
	private Drawable withoutTitleImageBackground;
	private Drawable withTitleImageBackground;

	public VerticalViewWebViewCell(Context context) {
		super(context);
	}

	public VerticalViewWebViewCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalViewWebViewCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initialize() {
		super.initialize();
		// One radius resource drives the title background, the title's left padding and the image
		// corners, so image and title strip meet as one rounded shape. If the resource resolves to
		// 16 px, the padding is 16/4 = 4 px; integer division means 18 px also gives 4.
		float radiusValue = controller.getCalculations().dimen(
				R.dimen.n_vertical_cell_image_radius);
		titleView=findViewById(R.id.vertical_view_webview_title);
		titleView.setBackgroundDrawable(ColorChanger.buildRoundedDrawable(getContext(), radiusValue, Color.WHITE, false, false, true, true));
		titleView.setPadding(controller.getCalculations().dimenInPixels(
				R.dimen.n_vertical_cell_image_radius)/4, 0, 0, 0);

		// Both image backgrounds are built once here, so hideTitleView and showTitle only swap
		// them. The with-title one uses the same flag pattern as the image corners in showTitle.
		withoutTitleImageBackground = ColorChanger.buildRoundedDrawable(getContext(), radiusValue, Color.WHITE, true, true, true, true);
		withTitleImageBackground = ColorChanger.buildRoundedDrawable(getContext(), radiusValue, Color.WHITE, true, true, false, false);

		imageView = findViewById(R.id.vertical_view_webview_image);
		imageView.setRadius(radiusValue);
		// The cell starts untitled, with the title hidden, the image rounded on all corners and
		// empty text, until setTitleText gets a non-empty string.
		hideTitleView();
		clearText();

		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent clickIntent = new Intent();
				clickIntent.setAction("com.mirabex.WLEVFM.sliderOrCurrentMasterItemClicked");
				clickIntent.putExtra("action_type", destType);
				clickIntent.putExtra("action_url", url);
				// The analytics extra is added only when an event is set and reports itself
				// supported; otherwise the intent has no such extra.
				if (analyticsEvent != null && analyticsEvent.supported()){
					clickIntent.putExtra("com.mirabex.WLEVFM.EXTRA_ANALYTIC_EVENT", analyticsEvent.getAnalyticsEventName());	
				}
				//pause the audio which is playing
				if(pauseAudio && webController!= null){
					// Radio is checked first, so if it is playing the episode branch is skipped
					// and at most one of the two is paused per tap. The paused flag is written
					// only when the cell has bound data.
					if(webController.getFactory().getMainActivity().getAudioServiceController().isRadioPlaying()) {
						webController.getFactory().getMainActivity().getAudioServiceController().pauseRadio();
						if (getData() != null && getData().getData() != null) {
							((WebViewBlockData) getData().getData()).setRadioWasPaused(true);
						}
					}
					else if(webController.getFactory().getMainActivity().getAudioServiceController().isEpisodePlaying()) {
						webController.getFactory().getMainActivity().getAudioServiceController().pauseEpisode();
						if (getData() != null && getData().getData() != null) {
							((WebViewBlockData) getData().getData()).setEpisodeWasPaused(true);
						}
					}
				}
				clickIntent.putExtra("line1", line1);
				clickIntent.putExtra("line2", nextScreenTitle);
				clickIntent.putExtra("img_url", imgUrl);
				clickIntent.putExtra("img_md5", imgMd5);
				// Receivers registered for this action within the app read the extras put above.
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(clickIntent);
			}
		});
	}

	/** Will hide title view when text is null or empty.*/
	public void setTitleText(String titleText) {
		// Null and "" both hide the title and clear its text.
		if(TextUtils.isEmpty(titleText)) {
			hideTitleView();
			titleView.setText("");
		} else {
			showTitle();
			titleView.setText(titleText);
		}
	}

	public ImageView getImageView() {
		return imageView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public void setUrl(String url) {
		this.url=url;
	}
	
	public void setDestType(String dest){
		this.destType=dest;
	}
	
	public void setLine1(String line1){
		this.line1 = line1;
	}
	
	public void setNextScreenTitle(String title){
		// Null or empty falls back to a string resource. clearBlockData bypasses this setter, so
		// after a clear line2 is "".
		if(TextUtils.isEmpty(title))
			nextScreenTitle = getContext().getString(R.string.default_title_for_web_view_cell);
		else
			nextScreenTitle = title;
	}

	public void setImgMd5(String md5){
		this.imgMd5 = md5;
	}

	public void setImgUrl(String url){
		this.imgUrl = url;
	}

	/** Set image view size.*/
	public void setImageSize(int width, int height) {
		// Before initialize the image view is null and the call does nothing. The view's layout
		// params must be RelativeLayout.LayoutParams for the cast to succeed.
		if(imageView != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			params.width = width;
			params.height = height;
			imageView.setLayoutParams(params);
		}
	}
	
	public void setPauseAudio(boolean pauseAudio){
		this.pauseAudio = pauseAudio ;
	}

	@Override
	public void clearBlockData() {
		// webController is not reset here and keeps its value.
		super.clearBlockData();
		titleView.setText("");
		hideTitleView();
		url="";
		destType = "";
		line1 = "";
		imgUrl = "";
		nextScreenTitle = "";
		imgMd5 = "";
		pauseAudio = false ;
	}
	
	public void clearText(){
		titleView.setText("");
	}

	/** Set web controller.*/
	public void setWebController(WebViewBlockController webController) {
		this.webController = webController;
	}

	/** Hide title view.*/
	public void hideTitleView() {
		titleView.setVisibility(View.GONE);
		imageView.setCornersEnabled(true, true, true, true);
		imageView.setBackgroundDrawable(withoutTitleImageBackground);
	}

	/** Show title view.*/
	public void showTitle() {
		titleView.setVisibility(View.VISIBLE);
		imageView.setCornersEnabled(true, true, false, false);
		imageView.setBackgroundDrawable(withTitleImageBackground);
	}

	/** Set a fixed number of lines.*/
	public void setMaxLines(int maxLines) {
		// Setting minimum, maximum and exact lines to the same count makes the title always take
		// that many lines, whatever the text length.
		titleView.setMinLines(maxLines);
        titleView.setMaxLines(maxLines);
        titleView.setLines(maxLines);
	}
}
