/*
 * Holds one page view or event as plain fields, which Gson turns into the JSON that OfflineStore
 * keeps. Callers fill in the content through the setters. Then setStore stamps the session, guid,
 * time-ins and device details, and OfflineStore sets the id from the database row. Times are kept
 * as the text of the long values that EventStore holds.
 */
package com.evtelin.inapp.data;

import android.os.Build;

import com.jalravia.core.DeviceInfo;

/**
 * One tracked page view or event, as it is kept offline and sent. Mode 1 is a live event; a
 * failed send turns it to mode 0, and only mode 0 events carry time-out and time spent.
 */
public class TrackerEvent {

	/**
	 * Database row id, set by OfflineStore on insert and on load, and 0 before that. Gson also
	 * writes it into the stored JSON, but loading overwrites it with the row's own id.
	 */
	long id;
	String referrer, referrerUrl, page, pageDetail, campaign, source, event;
	String purchaseEvent, purchaseTransactionId, purchaseAmount, purchaseCurrency, extraParams;
	int purchaseQuantity;
	/**
	 * Defaults to 1, so an event is live unless setMode changes it.
	 */
	int mode = 1;
	String sessionId, guid, fingerprint, operator, networkType, udid, version;
	/**
	 * timeOut and timeSpent stay null until OfflineStore.saveTimeSpent fills them for a stored
	 * row.
	 */
	String timeIn, prevTimeIn, timeOut, timeSpent;

	public long getId() { return id; }

	public void setReferrer(String referrer) { this.referrer = referrer; }

	public void setReferrerUrl(String referrerUrl) { this.referrerUrl = referrerUrl; }

	public void setPage(String page) { this.page = page; }

	public void setCampaign(String campaign) { this.campaign = campaign; }

	public void setSource(String source) { this.source = source; }

	public void setPurchaseEvent(String purchaseEvent) { this.purchaseEvent = purchaseEvent; }

	public void setPurchaseTransactionId(String id) { this.purchaseTransactionId = id; }

	public void setPurchaseQuantity(int quantity) { this.purchaseQuantity = quantity; }

	public void setExtraParams(String extraParams) { this.extraParams = extraParams; }

	public void setMode(int mode) { this.mode = mode; }

	/** Stamps the event with the session and the device as they are now. */
	public void setStore(EventStore store) {
		// The values are copied at call time, so a later change to the store's session id does not
		// alter an event that is already stamped.
		sessionId = store.sessionId;
		guid = store.guid;
		// String.valueOf turns an unset time of 0 into "0", never null.
		timeIn = String.valueOf(store.timeIn);
		prevTimeIn = String.valueOf(store.prevTimeIn);
		fingerprint = Build.FINGERPRINT;
		// Operator and network type can be null when there is no carrier name or no connected
		// network.
		operator = DeviceInfo.getOperator(store.context);
		networkType = DeviceInfo.getNetworkType(store.context);
		udid = DeviceInfo.getUdid(store.context);
		version = DeviceInfo.getAppVersionName(store.context);
	}

	public String getEvent() { return event; }

	public String getSessionId() { return sessionId; }

	public String getPage() { return page; }

	public String getPageDetail() { return pageDetail; }

	public String getGuid() { return guid; }

	public String getFingerprint() { return fingerprint; }

	public String getOperator() { return operator; }

	public String getNetworkType() { return networkType; }

	public String getUdid() { return udid; }

	public String getTimeIn() { return timeIn; }

	public String getPrevTimeIn() { return prevTimeIn; }

	public int getMode() { return mode; }

	public String getSource() { return source; }

	public String getPurchaseEvent() { return purchaseEvent; }

	public String getPurchaseTransactionId() { return purchaseTransactionId; }

	public String getPurchaseAmount() { return purchaseAmount; }

	public String getPurchaseCurrency() { return purchaseCurrency; }

	public int getPurchaseQuantity() { return purchaseQuantity; }

	public String getTimeOut() { return timeOut; }

	public String getTimeSpent() { return timeSpent; }

	public String getVersion() { return version; }

	public String getExtraParams() { return extraParams; }
}
