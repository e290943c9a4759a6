/*
 * Builds the navigation-drawer entries from two sources: a UI config loaded from SharedPreferences
 * in the constructor, which can hide individual entries, and string preferences that override each
 * entry's default title. getItems walks every ItemType in declaration order and keeps whatever
 * createItem returns, so hidden entries simply drop out of the list.
 */
package com.talrivio.consumer.drawer;

import android.content.SharedPreferences;

import com.talrivio.consumer.R;
import com.talrivio.consumer.driverscore.PrefsCache;
import com.talrivio.consumer.model.MainMapUIConfigs;
import com.talrivio.utils.MainMapUIConfigLoader;

import java.util.ArrayList;
import java.util.List;

public class DrawerItemsProvider {

    /**
     * When this is null, each entry is shown, except LINK_OLA_ACCOUNT once the stored linked flag
     * is true.
     */
    private final MainMapUIConfigs mainMapConfigs;
    SharedPreferences prefs;

    PrefsCache driverScore;

    public DrawerItemsProvider(SharedPreferences prefs, PrefsCache driverScore) {
        this.prefs = prefs;
        this.driverScore = driverScore;
        // Configs are loaded only here, so a provider keeps the config it was built with.
        mainMapConfigs = MainMapUIConfigLoader.loadConfigs(this.prefs);
    }

    /**
     * Returns a new list on each call, ordered like ItemType.values() minus every type createItem
     * returns null for; if all are hidden the list is empty, not null.
     */
    public List<DrawerItem> getItems() {
        List<DrawerItem> items = new ArrayList<DrawerItem>();
        for (DrawerItem.ItemType type : DrawerItem.ItemType.values()) {
            DrawerItem item = createItem(type);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Builds the drawer entry for the given type, or returns null when the
     * UI config hides it.
     */
    public DrawerItem createItem(DrawerItem.ItemType itemType) {

        // Null means no config properties, and each case below then treats its entry as visible.
        // Once properties exist, a left drawer section is required by this chained call.
        MainMapUIConfigs.ListItems listItems = null;
        if (mainMapConfigs != null && mainMapConfigs.getProperties() != null) {
            listItems = mainMapConfigs.getProperties().getLeftDrawer()
                    .getListItems();
        }

        DrawerItem item = new DrawerItem();
        switch (itemType) {
            case MY_TRIPS:
                if (listItems == null || listItems.getMyTrips()) {

                    // Each title comes from a string preference keyed per entry, falling back to
                    // the English default; with no MY_BOOKINGS key the title is "My Trips".
                    item.setTitle(prefs.getString("MY_BOOKINGS", "My Trips"));
                    item.setIconRes(R.drawable.ic_mytrips);
                    item.setType(DrawerItem.ItemType.MY_TRIPS);
                    return item;
                }
                // A hidden entry breaks to the final return, so it yields null.
                break;

            case ABOUT_US:
                if (listItems == null || listItems.getAboutUs()) {

                    item.setTitle(prefs.getString("ABOUT_US", "About Us"));
                    item.setIconRes(R.drawable.ic_aboutus);
                    item.setType(DrawerItem.ItemType.ABOUT_US);
                    return item;
                }
                break;

            case FARE_CHART:
                if (listItems == null || listItems.getFareCharts()) {

                    item.setTitle(prefs.getString("PRICE_CHART", "Fare Chart"));
                    item.setIconRes(R.drawable.ic_farechart);
                    item.setType(DrawerItem.ItemType.FARE_CHART);
                    return item;
                }
                break;
            case PAYMENTS:
                if (listItems == null || listItems.getPayments()) {

                    item.setTitle(prefs.getString("PAYMENTS", "Payments"));
                    item.setIconRes(R.drawable.ic_payments);
                    item.setType(DrawerItem.ItemType.PAYMENTS);
                    return item;
                }
                break;

            case LINK_OLA_ACCOUNT:

                // This case has two hide conditions: the config flag set to false, or the stored
                // linked flag being true. A missing config alone keeps it visible.
                if (listItems != null && !listItems.getLinkOlaAccount()) {
                    return null;
                }

                // Defaults to false, so the entry shows until the flag is stored as true.
                if (prefs.getBoolean("IS_OLA_LINKED", false)) {
                    return null;
                }

                item.setTitle(prefs.getString("LINK_OLA_ACCOUNT", "Link to Ola account"));
                item.setIconRes(R.drawable.ic_drawer_ola);
                item.setType(DrawerItem.ItemType.LINK_OLA_ACCOUNT);

                return item;

            case REFERRAL:
                if (listItems == null || listItems.getReferAll()) {
                    item.setTitle(prefs.getString("REFERRAL", "referALL"));
                    item.setIconRes(R.drawable.dashboard_reffer);
                    item.setType(DrawerItem.ItemType.REFERRAL);

                    return item;
                }
                break;

            case EMERGENCY_CONTACT:
                if (listItems == null || listItems.getEmergencyContact()) {
                    item.setTitle(prefs.getString("EMERGENCY_CONTACT", "Emergency Contacts"));
                    item.setIconRes(R.drawable.ic_emergency_contact);
                    item.setType(DrawerItem.ItemType.EMERGENCY_CONTACT);

                    return item;
                }
                break;

        }
        // Reached only after a case breaks on a hidden entry; the DrawerItem made above is then
        // dropped.
        return null;
    }
}
