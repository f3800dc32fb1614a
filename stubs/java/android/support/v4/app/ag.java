// Stand-in for the support library's renamed notification compat class; the app only names its
// builder type d.
package android.support.v4.app;

public class ag {
    public static class d {
    }
}
