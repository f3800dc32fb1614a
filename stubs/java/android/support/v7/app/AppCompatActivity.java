// Stand-in for the Android support library's AppCompatActivity: a plain framework Activity whose
// support action bar is the framework one.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        // Each call wraps the bar anew, whereas AppCompatActivity returns one cached bar.
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }
}
