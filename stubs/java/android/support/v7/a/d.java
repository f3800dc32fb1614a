// Stand-in for the support library's renamed activity class: a(Toolbar) makes the toolbar the
// action bar, g() gives that action bar.
package android.support.v7.a;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class d extends AppCompatActivity {

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public a g() {
        return getActionBar() == null ? null : new a(getActionBar());
    }
}
