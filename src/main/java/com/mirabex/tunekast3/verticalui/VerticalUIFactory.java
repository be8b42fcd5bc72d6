/*
 * Reads the raw resource in full, parses it as a JSON array and makes one `WebViewBlockController`
 * per element, in file order. The adapter methods then serve these controllers by position, with
 * the position itself as the item id. `getView` lets the controller either fill a fresh cell or
 * refill the cell that the list hands back for reuse.
 */
package com.mirabex.tunekast3.verticalui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mirabex.tunekast3.activities.MainActivity;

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
		Scanner in = new Scanner(mainActivity.getResources().openRawResource(dataFileId), "UTF-8");
		try {
			// The `\A` delimiter matches only at the start of input, so `next()` returns the whole
			// file as one token. If the file is empty, `next()` throws `NoSuchElementException`,
			// which this catch does not handle.
			JSONArray tiles = new JSONArray(in.useDelimiter("\\A").next());
			for (int i = 0; i < tiles.length(); i++) {
				blocks.add(new WebViewBlockController(this, new WebViewBlockData(tiles.getJSONObject(i))));
			}
		} catch (JSONException e) {
			throw new IllegalStateException("Bad home data file", e);
		} finally {
			in.close();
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
		// The cast holds because every view this adapter returns is a `VerticalViewWebViewCell`.
		// `convertView` is null when the list has no view to reuse.
		return blocks.get(position).getView((VerticalViewWebViewCell) convertView, parent);
	}
}
