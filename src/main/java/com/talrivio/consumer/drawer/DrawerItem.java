/*
 * Holds one navigation-drawer entry: a title, a drawable resource id, the ItemType identifying it
 * and a ClickListener owner; DrawerItemsProvider fills the first three through setters.
 */
package com.talrivio.consumer.drawer;

public class DrawerItem {
	private String title;
	private int iconRes;
	/**
	 * Null until setOwner is called.
	 */
	ClickListener owner;

	private ItemType type;

	private LoadState loadState = LoadState.DEFAULT;

    public DrawerItem() {}

    public enum ItemType{
        /**
         * Declaration order here sets the order in which DrawerItemsProvider.getItems lists
         * entries.
         */
        MY_TRIPS, FARE_CHART, PAYMENTS, REFERRAL, LINK_OLA_ACCOUNT, EMERGENCY_CONTACT, ABOUT_US
    }
	
	public enum LoadState {
		ERROR_IN_REFRESH, DEFAULT
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public LoadState getLoadState() {
		return loadState;
	}

	public void setOwner(ClickListener owner) {
		this.owner = owner;
	}

	public ClickListener getOwner() {
		return owner;
	}

	public void setType(ItemType type) {
		this.type = type;
	}

	public ItemType getType() {
		return type;
	}

	public interface ClickListener {
		public void onClick();
	}
}
