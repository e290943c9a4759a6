/*
 * Draws a centred horizontal row of filled dots, the active one dark and the rest faint.
 * Construction creates a Handler, sets up both paints and posts a DotsAnimator runnable through
 * startAnimation. Each draw reads activeIndex and dotsCount, and detaching from the window removes
 * the pending runnable.
 */
package com.talrivio.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.talrivio.consumer.R;

import java.lang.ref.WeakReference;

public class DotsProgressBar extends View
{

	private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float dotRadius;

	private int measuredWidth;
	private int measuredHeight;
	/**
	 * Held only weakly; each use checks that the handler is still reachable before posting or
	 * removing callbacks.
	 */
	WeakReference<PostHandler>handler = null;
	int activeIndex = 0;
	
	private int dotSpacing = 4;
	int dotsCount = 3;

	int animationStep = 1;
	
	public static class PostHandler extends Handler{
		
	}
	Runnable updateRunnable = new DotsAnimator(this);
	
	
	public DotsProgressBar(Context context) {
		super(context);		
		init(context);
	}
	public DotsProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);		
		init(context);
	}
	public DotsProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		init(context);
	}
	
	
	private void init(Context context)
	{
		// A Handler built with no Looper argument binds to the constructing thread's Looper.
		handler = new WeakReference<PostHandler>(new PostHandler());
		dotRadius = context.getResources().getDimension(R.dimen.circle_indicator_radius);
		activePaint.setStyle(Style.FILL);
		activePaint.setColor(Color.BLACK);

		inactivePaint.setStyle(Style.FILL);
		inactivePaint.setColor(0x33000000);

		startAnimation();
	}

	/**
	 * Changes the color of the inactive dots to a fixed color; the argument is not used.
	 * 
	 */
	public void setDotColor(int color)
	{
		inactivePaint.setColor(0x33C0C0C0);
	}
	
	public void setDotsCount(int dotsCount)
	{
		this.dotsCount=dotsCount;
	}

	public void startAnimation()
	{
		// -1 matches no dot index, so every dot draws inactive until activeIndex changes. Removing
		// before posting keeps the runnable queued at most once.
		activeIndex = -1;
		if(handler!=null && handler.get()!=null)
		{
			handler.get().removeCallbacks(updateRunnable);
			handler.get().post(updateRunnable);
		}
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		// The radius is cast to int before doubling: a radius of 4.5 gives 8 pixels, plus top and
		// bottom padding.
		measuredHeight =  (int) dotRadius * 2 + getPaddingBottom()+getPaddingTop();

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// With width 100, three dots of radius 5 and spacing 4, the row spans 38, so cx starts at
		// 31 and circle centres fall at 31, 45 and 59.
		float cx = (measuredWidth - (dotsCount * dotRadius * 2) - ((dotsCount - 1) * dotSpacing)) / 2f;
		float cy = measuredHeight / 2;
		for (int i = 0; i < dotsCount; i++)
		{
			if(i==activeIndex)
			{
				canvas.drawCircle(cx, cy, dotRadius, activePaint);
			}
			else
			{
				canvas.drawCircle(cx, cy, dotRadius, inactivePaint);
			}
			cx += dotRadius * 2 + dotSpacing;
		}
	}

	@Override
	protected void onDetachedFromWindow() 
	{
		if(handler!=null && handler.get()!=null)
		{
			handler.get().removeCallbacks(updateRunnable);
		}
		super.onDetachedFromWindow();
		
	}
}
