/*
 * Reads two string arrays from resources in onCreate, shows the titles as plain list rows and, on
 * a click, passes the class name and title at the clicked position to ActivityLauncher.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The start screen: lists the app's screens and opens the chosen one through ActivityLauncher.
 */
public class Dashboard extends SherlockListActivity {
	private String[] classNames;
	private String[] titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titles = getResources().getStringArray(R.array.dashboard_titles);
		// Matched to titles by index, so both arrays must list the screens in the same order; a
		// shorter classNames makes a click on a later row throw ArrayIndexOutOfBoundsException.
		classNames = getResources().getStringArray(R.array.dashboard_classes);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ActivityLauncher.launch(this, classNames[position], titles[position]);
	}
}
