/*
 * Feeds a list widget from a Playlist: getCount and getItem read the playlist, and getView fills
 * an inflated or recycled row's title and description and bolds the current track.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist's tracks in the screen's row layout: title and description, the current
 * track's title in bold.
 */
final class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int rowLayoutId;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutId = rowLayoutId;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// Without this notification the widget would keep showing the old playlist's rows until
		// something else redraws it.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null playlist shows as an empty list instead of failing.
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public AudioItem getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
		AudioItem item = getItem(position);
		TextView title = (TextView) row.findViewById(R.id.title);
		TextView description = (TextView) row.findViewById(R.id.description);
		title.setText(item.getTitle());
		// The typeface is set on every row because a recycled row keeps the previous row's bold;
		// with no current track (index -1) no row is bold.
		title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
		description.setText(item.getDescription());
		return row;
	}
}
