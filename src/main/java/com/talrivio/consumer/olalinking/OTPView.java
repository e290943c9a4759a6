/*
 * A row of OtpEditText boxes, one per OTP character, that moves focus between boxes as digits are
 * typed or deleted. After inflation every child gets this view as its input callback and a shared
 * text watcher. The callbacks shift focus and post runnables that finish the fill or clear.
 * Children are laid out side by side in equal widths, and getOtp and setOtp read and write the
 * code one character per box.
 */
package com.talrivio.consumer.olalinking;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class OTPView extends ViewGroup implements OtpInputCallback
{

  int spacing = 0;

  public OTPView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  public OTPView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public OTPView(Context context)
  {
    this(context, null);
  }

  private TextWatcher textWatcher = new OtpTextWatcher(this);

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    // Every child is cast to OtpEditText, so the layout must contain only such boxes.
    for(int i = 0; i < getChildCount(); i++)
    {
      OtpEditText child = (OtpEditText)getChildAt(i);
      child.setOtpListener(this);
      child.addTextChangedListener(textWatcher);
    }

  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    // Width is split equally. With spacing 0, 400 px over 4 boxes gives 100 px each, so box 2
    // spans 200 to 300. A remainder, such as 3 px from 403, is left at the right. At least one
    // child is needed because the count is a divisor.
    int designLength = r - l;
    int oneSize = designLength / getChildCount();
    for(int i = 0; i < getChildCount(); i++)
    {
      int childLeft = oneSize * i + i * spacing;
      int childRight = (i + 1) * oneSize + (i + 1) * spacing;
      ((OtpEditText)getChildAt(i)).layout(childLeft, 0, childRight, b - t);
    }

  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {

    // The measured width is the children's widths plus the spacing between them, so three 40 px
    // boxes with spacing 0 give 120. The height is that of the tallest child.
    int width = 0;
    int height = 0;
    for(int i = 0; i < getChildCount(); i++)
    {
      View child = getChildAt(i);
      int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), child.getLayoutParams().width);
      int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height);
      child.measure(childWidthSpec, childHeightSpec);
      height = Math.max(child.getMeasuredHeight(), height);
      width += child.getMeasuredWidth();

    }
    width += spacing * (getChildCount() - 1);
    setMeasuredDimension(width, height);
  }

  TextWatcher externalWatcher;

  public void setExternalWatcher(TextWatcher externalWatcher)
  {
    this.externalWatcher = externalWatcher;
  }

  public String getOtp()
  {
    StringBuffer buffer = new StringBuffer();

    final int childCount = getChildCount();

    // Empty boxes add nothing, so boxes "1", "" and "3" give "13" rather than a three-character
    // code.
    for(int i = 0; i < childCount; i++)
    {
      buffer.append(((TextView)getChildAt(i)).getText());
    }

    return buffer.toString();
  }

  public void setOtp(String otp)
  {
    final int childCount = getChildCount();

    final int passLength = otp.length();

    // With 4 boxes, "12" fills the boxes with "1", "2", "" and "". Characters beyond the box count
    // are ignored.
    for(int i = 0; i < childCount; i++)
    {
      if(i < passLength)
      {
        ((TextView)getChildAt(i)).setText(String.valueOf(otp.charAt(i)));
      }
      else
      {
        ((TextView)getChildAt(i)).setText("");
      }
    }

  }

  /**
   * Empties every box and focuses the first one, so at least one child must exist.
   */
  public void clear()
  {

    for(int i = 0; i< getChildCount(); i++)
    {
      ((TextView)getChildAt(i)).setText("");
    }

    getChildAt(0).requestFocus();
  }

  @Override
  public void onFirstDigitAdded()
  {

    // With no focused child, indexOfChild returns -1, which passes the check and focuses box 0. On
    // the last box, focus stays put.
    int focusedPosition = indexOfChild(this.getFocusedChild());
    if(focusedPosition < getChildCount() - 1)
    {
      getChildAt(focusedPosition + 1).requestFocus();
    }

  }

  @Override
  public void onDigitRemoved()
  {
    // Both -1 (no focused child) and 0 fail the check, so focus never moves before the first box.
    int focusedPosition = indexOfChild(this.getFocusedChild());
    if(focusedPosition > 0)
    {
      getChildAt(focusedPosition - 1).requestFocus();
    }

  }

  @Override
  public void onFirstDigitRemoved()
  {

    int focusedPosition = indexOfChild(this.getFocusedChild());
    if(focusedPosition > 0)
    {
      getChildAt(focusedPosition -1).requestFocus();
    }

    // Posted so it runs after the current input event and the focus change have finished.
    post(new OtpClearRunnable(this));
  }

  @Override
  public void onDigitAdded(String s)
  {

    int focusedPosition = indexOfChild(this.getFocusedChild());
    if(focusedPosition < getChildCount() - 1)
    {
      getChildAt(focusedPosition + 1).requestFocus();
    }

    post(new OtpFillRunnable(this, s));

  }

  public int getLength()
  {
    return this.getChildCount();
  }
}
