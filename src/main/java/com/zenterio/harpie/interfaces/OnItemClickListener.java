package com.zenterio.harpie.interfaces;

import com.zenterio.harpie.adapter.HOSLogsAdapter;

/**
 * Told by HOSLogsAdapter when a day of the logs list is tapped.
 */
public interface OnItemClickListener {
    void onItemClick(HOSLogsAdapter.ListItemHolder listItemHolder);
}
