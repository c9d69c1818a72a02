/*
 * The section titles are built once in the constructor, one per entry of R.array.activity_classes,
 * and served as rows. Each getView binds the title, clears the icon and starts a load through the
 * shared IconLoader. The ImageView's tag records which position it waits for, so the
 * ImageViewTarget can tell whether a late result still belongs to the row.
 */
package com.mivorio.dev65728.app200935;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the action bar's section list: the section's title and its icon from
 * R.array.activity_icons, loaded through IconLoader into the row's ImageView.
 */
final class SectionListAdapter extends BaseAdapter {
    private final Context context;
    private final String[] titles;
    private final IconLoader iconLoader;

    SectionListAdapter(Context context) {
        this.context = context;
        // The count comes from activity_classes, so row positions match the indexes
        // SectionNavigationListener uses to start a class.
        titles = new String[context.getResources().getStringArray(R.array.activity_classes).length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ActionBarHelper.getActivityTitle(context, i);
        }
        // One IconLoader and cache serve every row of this adapter.
        iconLoader = new IconLoader(new LruDrawableCache(context), context);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the rows never change after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Recycled rows are reused; only a new row is inflated.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.section_row, parent, false);
        }
        ((TextView) row.findViewById(R.id.section_title)).setText(titles[position]);
        ImageView icon = row.findViewById(R.id.section_icon);
        // The tag names the icon the view waits for, so a late delivery to a reused row is dropped.
        icon.setImageDrawable(null);
        // Example: a row reused from position 2 for position 5 is cleared and tagged 5, so the
        // icon for 2 arriving late no longer matches.
        icon.setTag(Integer.valueOf(position));
        iconLoader.loadIcon(position, new ImageViewTarget(icon, position));
        return row;
    }
}
