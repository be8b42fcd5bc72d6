package com.mirabex.tunekast3.verticalui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mirabex.tunekast3.activities.MainActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Builds the main screen's blocks from a data file in res/raw, a JSON array of tiles, and hands
 * their views to the screen's list, reusing the tiles that scroll away.
 */
public class VerticalUIFactory extends BaseAdapter {

	private final MainActivity mainActivity;
	private final List<WebViewBlockController> blocks = new ArrayList<WebViewBlockController>();

	public VerticalUIFactory(MainActivity mainActivity, int dataFileId) {
		this.mainActivity = mainActivity;
		InputStream in = mainActivity.getResources().openRawResource(dataFileId);
		try {
			JSONArray tiles = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			for (int i = 0; i < tiles.length(); i++) {
				blocks.add(new WebViewBlockController(this, new WebViewBlockData(tiles.getJSONObject(i))));
			}
		} catch (JSONException e) {
			throw new IllegalStateException("Bad home data file", e);
		}
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	@Override
	public int getCount() {
		return blocks.size();
	}

	@Override
	public Object getItem(int position) {
		return blocks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return blocks.get(position).getView((VerticalViewWebViewCell) convertView, parent);
	}
}
