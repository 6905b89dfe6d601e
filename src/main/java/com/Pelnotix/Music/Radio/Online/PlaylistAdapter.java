/*
 * Adapts a Playlist to a list view: getCount reads its size, getView fills each inflated or
 * recycled row from the entry at that position, and only the row at the playlist's current index
 * shows a state icon.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The rows of a station's list: each entry's title and description, the selected entry marked with
 * the player's state.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutId;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Tells the list to ask again for the count and rows, which now come from the new
        // playlist.
        notifyDataSetChanged();
    }

    public int getCount() {
        // With a null playlist the list shows no rows, so getItem and getView are never asked for
        // a position.
        return playlist == null ? 0 : playlist.size();
    }

    public Object getItem(int position) {
        return playlist.getItem(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds another entry's texts and icon, so each is set again below.
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
        AudioItem item = playlist.getItem(position);
        ((TextView) row.findViewById(R.id.audio_row_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.audio_row_description)).setText(item.getDescription());
        ImageView state = (ImageView) row.findViewById(R.id.audio_row_state);
        // Any other row falls back to Stopped, for example with current index 2 and Paused, row 2
        // gets audio_row_paused while row 0 gets audio_row_selected, hidden by the next step.
        PlaybackState playbackState = playlist.isCurrentIndex(position) ? playlist.getPlaybackState() : PlaybackState.Stopped;
        state.setImageResource(playbackState == PlaybackState.Playing ? R.drawable.audio_row_playing
            : playbackState == PlaybackState.Paused ? R.drawable.audio_row_paused
            : playbackState == PlaybackState.Preparing ? R.drawable.audio_row_preparing : R.drawable.audio_row_selected);
        state.setVisibility(playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
