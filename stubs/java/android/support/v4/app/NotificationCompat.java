// Stand-in for the support library's NotificationCompat; the app only names its Builder type.
package android.support.v4.app;

public class NotificationCompat {
    /**
     * Unlike the library's Builder, this one has no setters and no build method.
     */
    public static class Builder {
    }
}
