/*
 * Fills the list from the station_names array and loads each row's icon asynchronously through an
 * IconLoader backed by an LRU drawable cache. A tap starts the activity named at the same index in
 * station_activities and passes it the station name. Both arrays are read by position, so they
 * must keep the same order and length.
 */
package com.Pelnotix.Music.Radio.Online;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The launcher: lists the stations with their icons and opens the one that is tapped.
 */
public class StationList extends SherlockListActivity {

	private IconLoader iconLoader;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		iconLoader = new IconLoader(new LruDrawableCache(this), this);
		setListAdapter(new ArrayAdapter<String>(this, R.layout.station_row, R.id.station_name, getResources().getStringArray(R.array.station_names)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				ImageView icon = (ImageView)row.findViewById(R.id.station_icon);
				// Clearing first keeps a recycled row from showing the previous station's icon
				// while the new one loads.
				icon.setImageDrawable(null);
				// DrawableTarget sets the icon only while the row still shows this station
				icon.setTag(position);
				iconLoader.load(position, new DrawableTarget(icon, position));
				return row;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		// The tapped position indexes station_activities directly, so a shorter array throws
		// ArrayIndexOutOfBoundsException.
		IntentLauncher.launchActivityByName(this, getResources().getStringArray(R.array.station_activities)[position], (String)listView.getItemAtPosition(position));
		super.onListItemClick(listView, v, position, id);
	}
}
