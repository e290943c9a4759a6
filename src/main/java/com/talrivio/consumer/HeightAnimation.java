/*
 * Animates a view's height from its current height to a target by rewriting its layout height on
 * every frame.
 */
package com.talrivio.consumer;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
	  private int targetHeight;
	  private View view;
	  private int startHeight;

	  public HeightAnimation(View view, int targetHeight) {
	    this.view = view;
	    this.targetHeight = targetHeight;
	    // The start height is read when the animation is built, so a view not yet laid out starts
	    // from 0.
	    this.startHeight = view.getHeight();
	  }

	  @Override
	  protected void applyTransformation(float interpolatedTime, Transformation transform) {
	    int diff = (int) (targetHeight - startHeight);
	    
	    // The height changes linearly with interpolated time: going from 100 to 300, t = 0.5 gives
	    // 200.
	    int newHeight = (int) (startHeight + (diff * interpolatedTime));
	    view.getLayoutParams().height = newHeight;
	    view.requestLayout();
	  }

	  @Override
	  public void initialize(int width, int height, int parentWidth, int parentHeight) {
	    super.initialize(width, height, parentWidth, parentHeight);
	  }

	  @Override
	  public boolean willChangeBounds() {
	    return true;
	  }
	}
