// Stand-in for SlidingMenu's SlidingMenu: a menu view behind the content that toggle() shows and hides.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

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

    public SlidingMenu(Context context) {
        super(context);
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

    /** The menu opens with toggle(); there is no drag to enable. */
    public void setSlidingEnabled(boolean enabled) {
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public void setTouchmodeMarginThreshold(int threshold) {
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
        above.setTranslationX((mode == 1 ? -1 : 1) * Math.max(0, getWidth() - behindOffset));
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

    /** While the menu is open, a tap on the content that stays in sight closes it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return menuShowing && isOnContent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (menuShowing && event.getAction() == MotionEvent.ACTION_UP && isOnContent(event)) {
            showContent();
        }
        return menuShowing;
    }

    private boolean isOnContent(MotionEvent event) {
        float left = above.getLeft() + above.getTranslationX();
        return event.getX() >= left && event.getX() < left + above.getWidth();
    }
}
