/*
 * Keeps a toolbar-like RelativeLayout clear of snackbars inside a CoordinatorLayout. The behavior
 * declares snackbars as its only dependencies. Whenever one changes, it computes how far up the
 * child must move to clear every overlapping snackbar and animates translationY to that target.
 * The target falls back to 0 when nothing overlaps. The last target and the running animator are
 * kept between calls, so an unchanged target is ignored and a new one cancels the old animation.
 */
package com.renririo.freemous.pi.android.core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class MainToolbarBehavior extends CoordinatorLayout.Behavior<RelativeLayout> {

  /**
   * Last target translation, in pixels. It starts at 0, which matches an untranslated child.
   */
  private float offset;
  /**
   * Animation currently moving the child. It is cancelled before a new one starts, so two
   * animators never fight over translationY.
   */
  private ValueAnimator animator;

  /**
   * CoordinatorLayout needs this (Context, AttributeSet) signature to create the behavior when it
   * is named in a layout attribute.
   */
  public MainToolbarBehavior(Context context, AttributeSet attrs) {
    // required constructor
  }

  /**
   * The dependency argument is not read. Every dependency is rescanned, so the result also
   * accounts for snackbars other than the one that changed.
   */
  private void updateTranslation(CoordinatorLayout parent, RelativeLayout child, View dependency) {
    List<View> dependencies = parent.getDependencies(child);

    float targetOffset = 0;

    int count = dependencies.size();
    for (int i = 0; i < count; i++) {
      View view = dependencies.get(i);
      if (view instanceof Snackbar.SnackbarLayout && parent.doViewsOverlap(child, view)) {
        // Example: a 144 px snackbar at rest has translationY 0, so the target is -144. While it
        // slides in at translationY 100, the target is -44. Math.min keeps the largest upward
        // shift when several snackbars overlap.
        targetOffset = Math.min(targetOffset, ViewCompat.getTranslationY(view) - view.getHeight());
      }
    }
    final float currentOffset = ViewCompat.getTranslationY(child);
    // offset holds the last target, so an unchanged target leaves a running animation to finish.
    if (offset == targetOffset) {
      return;
    }
    if (animator != null) {
      animator.cancel();
    }
    animator = new ValueAnimator();
    animator.setInterpolator(new FastOutSlowInInterpolator());
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        child.setTranslationY((float) animation.getAnimatedValue());
      }
    });

    // Starting from the child's current translation means an interrupted animation continues from
    // where it stopped rather than jumping.
    animator.setFloatValues(currentOffset, targetOffset);
    animator.start();
    offset = targetOffset;
  }

  @Override
  public boolean layoutDependsOn(CoordinatorLayout parent, RelativeLayout child, View dependency) {
    // Depend on snackbars only
    return dependency instanceof Snackbar.SnackbarLayout;
  }

  @Override
  public boolean onDependentViewChanged(CoordinatorLayout parent, RelativeLayout child, View dependency) {
    // Moves the toolbar out of the way of snackbars
    if (dependency instanceof Snackbar.SnackbarLayout) {
      updateTranslation(parent, child, dependency);
    }
    // Returns false because the child's layout position is unchanged; only its translation is
    // animated.
    return false;
  }
}
