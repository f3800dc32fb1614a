/*
 * Adapts a list of DownloadItem to a RecyclerView. onCreateViewHolder inflates one download_row
 * and keeps its icon and name views in a RowHolder, and onBindViewHolder fills them from the item
 * at the position. The list is held as given, not copied, so changes to it show only after the
 * adapter is notified.
 */
package in.wellanex.materialtest;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.convergence.uknowvahrms.R;

import java.util.List;

/**
 * Binds each downloaded file's icon and name into a row of the downloads list.
 */
public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.RowHolder> {
    private final LayoutInflater inflater;
    private final List<DownloadItem> items;

    public DownloadsAdapter(Context context, List<DownloadItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new RowHolder(inflater.inflate(R.layout.download_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        DownloadItem item = items.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.fileName.setText(item.getFileName());
    }

    @Override
    public int getItemCount() {
        // A null list reads as empty, so a missing list draws no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView fileName;

        RowHolder(View row) {
            super(row);
            icon = (ImageView) row.findViewById(R.id.downloadIcon);
            fileName = (TextView) row.findViewById(R.id.downloadFileName);
        }
    }
}
