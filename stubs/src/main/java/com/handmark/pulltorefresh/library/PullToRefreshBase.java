// Stand-in for Android-PullToRefresh's PullToRefreshBase: a layout around the view it would refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** The app only ever turns pulling off. */
    public enum Mode {
        DISABLED
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** The stand-in handles no pull gesture, which is what DISABLED asks for. */
    public final void setMode(Mode mode) {
    }

    /** With pulling disabled, no pull ever calls the listener. */
    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
    }

    /** Ends a refresh; there is no pull indicator to hide. */
    public final void onRefreshComplete() {
    }
}
