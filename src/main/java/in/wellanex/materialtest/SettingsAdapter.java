/*
 * Fills a ListView from parallel arrays: the title at each position comes from the ArrayAdapter's
 * items and the icon from icons at the same index, so icons needs at least as many entries as
 * titles.
 */
package in.wellanex.materialtest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.convergence.uknowvahrms.R;

/**
 * The settings list: each row shows a title with its icon, in the given row layout.
 */
public class SettingsAdapter extends ArrayAdapter<String> {
    private final int rowLayout;
    private final Integer[] icons;

    public SettingsAdapter(Context context, int rowLayout, String[] titles, Integer[] icons) {
        super(context, rowLayout, titles);
        this.rowLayout = rowLayout;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row is reused and only its icon and title are reset; a new row is inflated
        // from rowLayout, which must contain settingsIcon and settingsTitle.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        }
        ((ImageView) row.findViewById(R.id.settingsIcon)).setImageResource(icons[position]);
        ((TextView) row.findViewById(R.id.settingsTitle)).setText(getItem(position));
        return row;
    }
}
