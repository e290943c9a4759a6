/*
 * Drawer menu row that inflates its own layout, shows a DrawerItem's title and icon, and passes
 * clicks on to the item's owner. The status icon and the progress bar start hidden.
 */
package com.talrivio.consumer.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrivio.consumer.R;
import com.talrivio.consumer.drawer.DrawerItem;

public class SlideMenuItemView extends FrameLayout implements View.OnClickListener {

    View container;
    TextView title;
    ImageView icon, statusIcon;
    ProgressBar progressBar;
    DrawerItem item;

    public SlideMenuItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout to the view, so container is this
        // view itself.
        container = LayoutInflater.from(getContext()).inflate(R.layout.view_slide_menu_item, this);
        title = (TextView) container.findViewById(R.id.title);
        icon = (ImageView) container.findViewById(R.id.im_icon);
        statusIcon = (ImageView) container.findViewById(R.id.im_status);
        progressBar = (ProgressBar) container.findViewById(R.id.progress_bar);
        container.setOnClickListener(this);
        hideViews(statusIcon, progressBar);
    }

    private void hideViews(View... views) {
        for (View v : views) {
            v.setVisibility(INVISIBLE);
        }
    }

    private void showViews(View... views) {
        for (View v : views) {
            v.setVisibility(VISIBLE);
        }
    }

    public void setItem(DrawerItem item) {
        this.item = item;
        title.setText(item.getTitle());
        icon.setImageResource(item.getIconRes());
        // Only ERROR_IN_REFRESH is handled, and it shows the error icon. Any other state leaves
        // the status icon's visibility as it was.
        switch (item.getLoadState()) {
            case ERROR_IN_REFRESH:
                showViews(statusIcon);
                statusIcon.setImageResource(R.drawable.error);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // setItem must have run before a click, since item is read here.
        if (v == container) {
            item.getOwner().onClick();
        }
    }
}
