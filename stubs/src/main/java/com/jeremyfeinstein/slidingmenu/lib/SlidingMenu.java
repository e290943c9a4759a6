// Stand-in for SlidingMenu's SlidingMenu: a menu view behind the content that a drag from the content's edge or toggle() shows and hides.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** Where a drag on the content may open the menu: from the margin at the menu's edge (any other mode: nowhere). */
    public static final int TOUCHMODE_MARGIN = 0;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private int mode;
    private int behindOffset;
    private boolean menuShowing;
    private OnOpenedListener openedListener;
    private OnCloseListener closeListener;
    private boolean slidingEnabled = true;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int marginThreshold;
    private final int touchSlop;
    /** A touch that may become a drag of the content (tracking), and one that has (dragging). */
    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downY;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginThreshold = (int) (48 * getResources().getDisplayMetrics().density);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(GONE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 0: the menu is on the left; 1: on the right. */
    public void setMode(int mode) {
        this.mode = mode;
        placeBehind();
    }

    /** How much of the content stays in sight while the menu is open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        placeBehind();
    }

    /** The menu opens and closes at once, so there is no fade. */
    public void setFadeDegree(float degree) {
    }

    /** Whether a drag on the content opens and closes the menu; toggle() works either way. */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /** The width in pixels of the margin that an opening drag starts in (TOUCHMODE_MARGIN). */
    public void setTouchmodeMarginThreshold(int threshold) {
        marginThreshold = threshold;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void showMenu() {
        menuShowing = true;
        behind.setVisibility(VISIBLE);
        place(menuWidth());
        if (openedListener != null) {
            openedListener.onOpened();
        }
    }

    private void showContent() {
        if (closeListener != null) {
            closeListener.onClose();
        }
        menuShowing = false;
        behind.setVisibility(GONE);
        above.setTranslationX(0);
    }

    private void placeBehind() {
        LayoutParams params = (LayoutParams) behind.getLayoutParams();
        params.gravity = mode == 1 ? Gravity.RIGHT : Gravity.LEFT;
        params.leftMargin = mode == 1 ? behindOffset : 0;
        params.rightMargin = mode == 1 ? 0 : behindOffset;
        behind.setLayoutParams(params);
    }

    /**
     * A drag that starts on the content's margin at the menu's edge (in TOUCHMODE_MARGIN) moves the
     * content with the finger and opens the menu when let go past half the menu's width. While the menu is open, a
     * tap on the content that stays in sight closes it, and so does a drag of the content back past half.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                tracking = menuShowing ? isOnContent(event) : slidingEnabled && opensFrom(event.getX());
                return menuShowing && tracking;
            case MotionEvent.ACTION_MOVE:
                return startsDrag(event);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return tracking;
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(event)) {
                    follow(event.getX() - downX);
                }
                return tracking;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    settle(event.getX() - downX);
                } else if (menuShowing && tracking && isOnContent(event)) {
                    showContent();
                }
                tracking = dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    place(menuShowing ? menuWidth() : 0);
                }
                tracking = dragging = false;
                return true;
            default:
                return tracking;
        }
    }

    private boolean opensFrom(float x) {
        return touchModeAbove == TOUCHMODE_MARGIN && (mode == 1 ? x >= getWidth() - marginThreshold : x <= marginThreshold);
    }

    /** True once a tracked touch has moved sideways past the touch slop. */
    private boolean startsDrag(MotionEvent event) {
        float dx = Math.abs(event.getX() - downX);
        if (tracking && slidingEnabled && !dragging && dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
            dragging = true;
        }
        return dragging;
    }

    /** How far the menu is open, in pixels, after the finger moved dx from where it went down. */
    private float openWidth(float dx) {
        float opened = (menuShowing ? menuWidth() : 0) + (mode == 1 ? -dx : dx);
        return Math.max(0, Math.min(menuWidth(), opened));
    }

    private void follow(float dx) {
        behind.setVisibility(VISIBLE);
        place(openWidth(dx));
    }

    private void settle(float dx) {
        boolean open = openWidth(dx) > menuWidth() / 2f;
        if (open && !menuShowing) {
            showMenu();
        } else if (!open && menuShowing) {
            showContent();
        } else if (open) {
            place(menuWidth());
        } else {
            behind.setVisibility(GONE);
            place(0);
        }
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void place(float openWidth) {
        above.setTranslationX((mode == 1 ? -1 : 1) * openWidth);
    }

    private boolean isOnContent(MotionEvent event) {
        float left = above.getLeft() + above.getTranslationX();
        return event.getX() >= left && event.getX() < left + above.getWidth();
    }
}
