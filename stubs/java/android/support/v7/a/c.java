// Stand-in for the support library's renamed alert dialog: a(View) sets its view, a(CharSequence)
// its message and a(int, CharSequence, listener) a button.
package android.support.v7.a;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

public class c extends AlertDialog {

    protected c(Context context) {
        super(context);
    }

    public void a(View view) {
        setView(view);
    }

    public void a(CharSequence message) {
        setMessage(message);
    }

    public void a(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(whichButton, text, listener);
    }

    public static class a extends AlertDialog.Builder {
        public a(Context context) {
            super(context);
        }

        @Override
        public c b() {
            c dialog = new c(context);
            apply(dialog);
            return dialog;
        }
    }
}
