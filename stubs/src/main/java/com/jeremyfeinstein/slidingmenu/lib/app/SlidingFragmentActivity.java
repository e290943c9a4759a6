// Stand-in for SlidingMenu's SlidingFragmentActivity: an ActionBarSherlock SherlockFragmentActivity whose content sits above a SlidingMenu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    /** Moves the content view into the SlidingMenu, which then takes its place. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (content.getChildCount() > 0) {
            View view = content.getChildAt(0);
            content.removeView(view);
            slidingMenu.setContent(view);
        }
        content.addView(slidingMenu, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBehindContentView(int layoutResId) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResId, null));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /** Also finds the menu's views before onPostCreate puts them in the window. */
    @Override
    public View findViewById(int id) {
        View view = super.findViewById(id);
        return view != null || slidingMenu == null ? view : slidingMenu.findViewById(id);
    }
}
