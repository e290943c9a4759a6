/*
 * Describes which entries of the main map's left drawer to show, as a tree Gson fills from JSON.
 * The root carries a version and Properties, Properties holds a LeftDrawer, and the drawer splits
 * into ListItems flags and PromoOptions flags. SerializedName maps each snake_case key to its
 * camelCase field. Every nested class is static with an implicit no-argument constructor, so Gson
 * runs the field initializers and any key the JSON omits keeps its default.
 */
package com.talrivio.consumer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MainMapUIConfigs {
	/**
	 * Defaults to 1.0 when the JSON has no version key.
	 */
	@Expose
	private Double version = 1.0;
	/**
	 * No default, so this stays null when properties is missing, and callers must check it before
	 * reaching the drawer.
	 */
	@Expose
	private Properties properties;

	public Double getVersion() {
		return version;
	}

	public void setVersion(Double version) {
		this.version = version;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public static class Properties {

		@Expose
		@SerializedName("left_drawer")
		private LeftDrawer leftDrawer;


		public LeftDrawer getLeftDrawer() {
			return leftDrawer;
		}

		public void setLeftDrawer(LeftDrawer leftDrawer) {
			this.leftDrawer = leftDrawer;
		}


	}

	/**
	 * Both promo toggles default to true, so an absent key leaves that option enabled.
	 */
	public static class PromoOptions {
		@Expose
		private Boolean feedback = true;
		@Expose
		@SerializedName("rate_us")
		private Boolean rateUs = true;

		public Boolean getFeedback() {
			return feedback;
		}

		public void setFeedback(Boolean feedback) {
			this.feedback = feedback;
		}

		public Boolean getRateUs() {
			return rateUs;
		}

		public void setRateUs(Boolean rateUs) {
			this.rateUs = rateUs;
		}
	}

	/**
	 * Each flag defaults to true, so a config need only list the entries it turns off. Because the
	 * type is boxed, a setter given null makes the matching getter return null.
	 */
	public static class ListItems {
		@Expose
		@SerializedName("my_trips")
		private Boolean myTrips=true;
		@Expose
		@SerializedName("fare_charts")
		private Boolean fareCharts = true;
		@Expose
		private Boolean payments = true;
		@Expose
		@SerializedName("refer_all")
		private Boolean referAll = true;
		@Expose
		@SerializedName("about_us")
		private Boolean aboutUs = true;
		@Expose
		@SerializedName("link_ola_account")
		private Boolean linkOlaAccount = true;
		@Expose
		@SerializedName("emergency_contact")
		private Boolean emergencyContact = true;

		public Boolean getLinkOlaAccount() {
			return linkOlaAccount;
		}

		public void setLinkOlaAccount(Boolean linkOlaAccount) {
			this.linkOlaAccount = linkOlaAccount;
		}

		public Boolean getMyTrips() {
			return myTrips;
		}

		public void setMyTrips(Boolean myTrips) {
			this.myTrips = myTrips;
		}

		public Boolean getFareCharts() {
			return fareCharts;
		}

		public void setFareCharts(Boolean fareCharts) {
			this.fareCharts = fareCharts;
		}

		public Boolean getPayments() {
			return payments;
		}

		public void setPayments(Boolean payments) {
			this.payments = payments;
		}

		public Boolean getReferAll() {
			return referAll;
		}

		public void setReferAll(Boolean referAll) {
			this.referAll = referAll;
		}

		public Boolean getAboutUs() {
			return aboutUs;
		}

		public void setAboutUs(Boolean aboutUs) {
			this.aboutUs = aboutUs;
		}

		public Boolean getEmergencyContact() {
			return emergencyContact;
		}

		public void setEmergencyContact(Boolean emergencyContact) {
			this.emergencyContact = emergencyContact;
		}
	}

	/**
	 * Either part stays null when its key is missing from left_drawer.
	 */
	public static class LeftDrawer {

		@Expose
		@SerializedName("list_items")
		private ListItems listItems;
		@Expose
		@SerializedName("promo_options")
		private PromoOptions promoOptions;

		public ListItems getListItems() {
			return listItems;
		}

		public void setListItems(ListItems listItems) {
			this.listItems = listItems;
		}

		public PromoOptions getPromoOptions() {
			return promoOptions;
		}

		public void setPromoOptions(PromoOptions promoOptions) {
			this.promoOptions = promoOptions;
		}
	}
}
