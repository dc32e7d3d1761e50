/*
 * Shows an endless determinate sweep instead of the platform's indeterminate style: progress and
 * secondary progress both run from 0 to 1000 in repeating one-second cycles. The constructor
 * installs and recolors the system horizontal drawable, sets max to 1000, then starts the loop
 * through the overridden setIndeterminate, which builds an AnimatorSet from two createAnimator
 * results. The animator field holds that loop for the attach and detach handlers.
 */
package com.garmevia.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class MaterialProgressBar extends ProgressBar {
  public final int duration;
  /**
   * The running loop, or null before the first start; setIndeterminate replaces it only when null
   * or not started, so repeated calls never stack animations.
   */
  public Animator animator;

  public MaterialProgressBar(Context context) {
    this(context, null, -1);
  }

  public MaterialProgressBar(Context context, AttributeSet attrs) {
    this(context, attrs, -1);
  }

  public MaterialProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The super constructor already ran the overridden setIndeterminate while duration was still 0;
    // that animation is cancelled before its reference is dropped.
    if (this.animator != null) this.animator.cancel();
    this.animator = null;
    int accentColor = Color.parseColor("#FFFFFF");
    int backgroundColor = Color.parseColor("#9C9B9B");
    this.duration = 1000;
    // Must come before applyColors, which casts the progress drawable to LayerDrawable and
    // replaces its background, progress and secondaryProgress layers by id.
    this.setProgressDrawable(context.getResources().getDrawable(android.R.drawable.progress_horizontal));
    applyColors(accentColor, backgroundColor);
    // Matches the animators' end value of 1000, so each sweep ends at a full bar.
    this.setMax(1000);
    // Turns off the platform indeterminate mode directly, because the override never calls super;
    // otherwise the built-in indeterminate drawable could be drawn instead of the recolored
    // layers.
    super.setIndeterminate(false);
    this.setIndeterminate(true);
  }

  // The flag is ignored: the looping animation is started unless one is already running.
  @Override
  public synchronized void setIndeterminate(boolean indeterminate) {
    if (this.animator == null || !this.animator.isStarted()) {
      AnimatorSet animatorSet = new AnimatorSet();
      // Secondary progress decelerates while progress accelerates, so the secondary leads: at 500
      // ms secondaryProgress is 750 (1 − 0.5²) and progress is 250 (0.5²).
      ObjectAnimator secondaryProgressAnimator = createAnimator("secondaryProgress", new DecelerateInterpolator());
      ObjectAnimator progressAnimator = createAnimator("progress", new AccelerateInterpolator());
      animatorSet.playTogether(secondaryProgressAnimator, progressAnimator);
      animatorSet.setDuration(duration);
      this.animator = animatorSet;
      this.animator.setTarget(this);
      this.animator.start();
    }
  }

  // A bar that leaves the window stops its endless animation, and starts it again on return.
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    setIndeterminate(true);
  }

  @Override
  protected void onDetachedFromWindow() {
    if (this.animator != null) this.animator.cancel();
    super.onDetachedFromWindow();
  }

  public final void applyColors(@ColorInt int accentColor, @ColorInt int backgroundColor) {
    LayerDrawable layerDrawable = (LayerDrawable) this.getProgressDrawable();
    if (layerDrawable != null) {
      // mutate gives this bar its own drawable state, so replacing layers does not alter other
      // bars loaded from the same resource.
      layerDrawable.mutate();
      ShapeDrawable background = new ShapeDrawable();
      background.getPaint().setColor(backgroundColor);
      layerDrawable.setDrawableByLayerId(android.R.id.background, background);
      ShapeDrawable progress = new ShapeDrawable();
      progress.getPaint().setColor(accentColor);
      // ClipDrawable shows only the share of its width given by its level, anchored at the start
      // edge; with max 1000, progress 250 fills the first quarter.
      layerDrawable.setDrawableByLayerId(android.R.id.progress, new ClipDrawable(progress, Gravity.START, ClipDrawable.HORIZONTAL));
      ShapeDrawable secondaryProgress = new ShapeDrawable();
      // The secondary layer takes the background color too, so only the primary layer stands out
      // in the accent color.
      secondaryProgress.getPaint().setColor(backgroundColor);
      layerDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, new ClipDrawable(secondaryProgress, Gravity.START, ClipDrawable.HORIZONTAL));
    }
  }

  @NonNull
  public final ObjectAnimator createAnimator(String property, Interpolator interpolator) {
    // The property name makes ofInt drive setProgress or setSecondaryProgress, from 0 up to 1000.
    ObjectAnimator animator = ObjectAnimator.ofInt(this, property, 0, 1000);
    animator.setInterpolator(interpolator);
    animator.setDuration(duration);
    animator.setRepeatMode(ValueAnimator.RESTART);
    // With RESTART each cycle jumps back to 0.
    animator.setRepeatCount(ValueAnimator.INFINITE);
    return animator;
  }
}
