/*
 * Contract for an object that keeps property-change listeners and holds an Activity that callers
 * set and read.
 */
package com.talrivio.consumer.model.common;

import android.app.Activity;

import java.beans.PropertyChangeListener;

public interface TFSSubject {
	public void addChangeListener(PropertyChangeListener listener);
	public void removeChangeListener(PropertyChangeListener listener);
	public void setContext(Activity activity);
	public Activity getContext();
}
