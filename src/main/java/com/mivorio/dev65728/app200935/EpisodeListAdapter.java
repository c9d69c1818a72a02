/*
 * The screen passes a Playlist and a CacheManager, either of which may be null at first and set
 * later; each setter calls notifyDataSetChanged so the list redraws. Counts and rows come straight
 * from the playlist, and each status label comes from cacheManager.getItem for the item's URI.
 */
package com.mivorio.dev65728.app200935;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the podcast's episode list: one per playlist item, with its title, its cache status
 * label (none while no cache is bound) and a mark on the playlist's current item.
 */
final class EpisodeListAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private Playlist playlist;
    private CacheManager cacheManager;

    EpisodeListAdapter(Context context, Playlist playlist, CacheManager cacheManager) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.cacheManager = cacheManager;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    /**
     * The AudioItem at that playlist index.
     */
    @Override
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the playlist does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every view in the row is reset here, including the
        // current-item mark.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.episode_row, parent, false);
        AudioItem item = (AudioItem) getItem(position);
        TextView titleView = row.findViewById(R.id.episode_title);
        TextView statusView = row.findViewById(R.id.episode_status);
        titleView.setText(item.getTitle());
        // With no CacheManager the label is set to empty rather than left over from a recycled
        // row.
        statusView.setText(cacheManager != null ? cacheManager.getItem(item.getUri()).getLabel(context) : "");
        // INVISIBLE rather than GONE keeps the mark's space in the layout.
        row.findViewById(R.id.episode_current).setVisibility(playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
