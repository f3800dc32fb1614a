/*
 * Receives RecyclerTouchListener's tap and long-press calls for a row, with that row's adapter
 * position.
 */
package in.wellanex.materialtest;

import android.view.View;

/**
 * Told of a tap or a long press on a list row, with the row's position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
