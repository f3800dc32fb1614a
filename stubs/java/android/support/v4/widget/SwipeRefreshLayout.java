// Stand-in for the support library's SwipeRefreshLayout: when its content is pulled down from the
// top, it shows itself refreshing and calls its listener.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    private final int touchSlop;
    private float startY;
    private OnRefreshListener refreshListener;
    private boolean refreshing;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /** The stand-in draws no refresh spinner; it keeps whether one is shown. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    private boolean pulledDown(MotionEvent event) {
        View content = getChildAt(0);
        return event.getY() - startY > touchSlop && (content == null || !content.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && pulledDown(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The library ignores pulls while it is refreshing and needs a pull past its trigger
        // distance. Here any pull beyond the touch slop fires, even while refreshing.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && pulledDown(event)) {
            refreshing = true;
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
        return true;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
