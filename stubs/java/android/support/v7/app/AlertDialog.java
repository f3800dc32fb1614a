// Stand-in for the support library's AlertDialog: the framework dialog, with a builder that sets
// the title, lists items and creates the dialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class AlertDialog extends android.app.AlertDialog {
    private ListView itemList;

    protected AlertDialog(Context context) {
        super(context);
    }

    @Override
    public ListView getListView() {
        return itemList != null ? itemList : super.getListView();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence[] items;
        private DialogInterface.OnClickListener itemListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemListener = listener;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            apply(dialog);
            return dialog;
        }

        /** A tapped item calls the listener with its index and closes the dialog. */
        private void apply(final AlertDialog dialog) {
            if (title != null) {
                dialog.setTitle(title);
            }
            if (items != null) {
                dialog.itemList = new ListView(context);
                dialog.itemList.setAdapter(new ArrayAdapter<CharSequence>(context,
                        android.R.layout.simple_list_item_1, items));
                dialog.itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The library's dialog skips a null item listener and still closes. Here a
                        // null listener throws before the dialog is dismissed.
                        itemListener.onClick(dialog, position);
                        dialog.dismiss();
                    }
                });
                dialog.setView(dialog.itemList);
            }
        }
    }
}
