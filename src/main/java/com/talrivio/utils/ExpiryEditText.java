/*
 * Text field whose every constructor creates an ExpiryTextWatcher bound to this field and
 * registers it, so each instance is watched by its own ExpiryTextWatcher from creation on.
 */
package com.talrivio.utils;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class ExpiryEditText extends EditText {
	private TextWatcher textWatcher;
	String previousText = "";
	public ExpiryEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textWatcher = new ExpiryTextWatcher(this);
		addWatcher();
	}

	public ExpiryEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		textWatcher = new ExpiryTextWatcher(this);
		addWatcher();
	}


	public ExpiryEditText(Context context) {
		super(context);
		textWatcher = new ExpiryTextWatcher(this);
		addWatcher();
	}

	private void addWatcher()
	{
		this.addTextChangedListener(textWatcher);
	}
}
