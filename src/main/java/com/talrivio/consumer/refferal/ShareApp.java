/*
 * Data for one row of the share list: the icon and label to draw, plus the package and activity a
 * send intent is aimed at. The fixed first and last rows leave those two unset. Every row the
 * activity builds has its category set to "APP".
 */
package com.talrivio.consumer.refferal;

import android.graphics.drawable.Drawable;

public class ShareApp {
	
	private Drawable icon;
	private String label;
	private String activityName;
	private String packageName;
	private String category;
	public Drawable getIcon() {
		return icon;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getActivityName() {
		return activityName;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setCategory(String cat) {
		this.category=cat;
	}
}
