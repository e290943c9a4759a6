/*
 * A single-character box used inside OTPView. It reports key and text events to an
 * OtpInputCallback and turns a one-character IME backspace into DEL key events, so soft keyboards
 * that delete through the input connection still reach the key listener.
 */
package com.talrivio.consumer.olalinking;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.util.Random;

public class OtpEditText extends EditText
{

  /**
   * Set by OTPView after inflation and null until then.
   */
  OtpInputCallback otpListener;

  private Random random = new Random();

  private View.OnKeyListener keyListener = new OtpEditTextKeyListener(this);

  public OtpEditText(Context context)
  {
    super(context);
  }

  public OtpEditText(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public OtpEditText(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  public void setOtpListener(OtpInputCallback otpListener)
  {
    this.otpListener = otpListener;
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    // The key listener is attached only when the view is inflated from a layout.
    setOnKeyListener(keyListener);
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
  {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);

    if(focused)
    {
      // Puts the cursor after any existing character, for example at 1 for "5", so typing appends
      // and a backspace deletes it.
      setSelection(getText().length());
    }
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs)
  {
    return new OtpInputConnection(super.onCreateInputConnection(outAttrs), true);
  }

  private class OtpInputConnection extends InputConnectionWrapper
  {

    public OtpInputConnection(InputConnection target, boolean mutable)
    {
      super(target, mutable);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength)
    {
      // A single backspace is sent as key events so that the key listener sees it
      if (beforeLength == 1 && afterLength == 0) {
        return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
            && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
      }

      // Other deletions go straight to the wrapped connection.
      return super.deleteSurroundingText(beforeLength, afterLength);
    }
  }

}
