/*
 * Drives the animated water in a WaveView. The constructor builds two AnimatorSets. One raises the
 * level to 0.95 and the other lowers it to 0, and each also shifts the wave sideways without end
 * and pulses its amplitude. start turns the wave on and runs the fill set, and Reverse does the
 * same with the drain set. cancel ends both sets, and MainActivity builds a new helper whenever it
 * wants to replay an animation from its start.
 */
package com.dalsafen.social_fever.WaterReminderPkg;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.gelitenight.waveview.library.WaveView;

import java.util.ArrayList;
import java.util.List;

public class WaveHelper {
  private final WaveView mWaveView;

  private AnimatorSet mAnimatorSet,mAnimatorSetRemove;

  public WaveHelper(WaveView waveView) {
    mWaveView = waveView;
    initAnimationReverse();
    initAnimation();
  }

  public void start() {
    // The wave is made visible before animating, so a view that was hidden still shows the motion.
    mWaveView.setShowWave(true);
    if (mAnimatorSet != null) {
      mAnimatorSet.start();
    }
  }
  public void Reverse() {
    mWaveView.setShowWave(true);
    if (mAnimatorSetRemove != null) {
      mAnimatorSetRemove.start();
    }
  }

  private void initAnimation() {
    List<Animator> animators = new ArrayList<>();

    // horizontal animation.
    // wave waves infinitely.
    ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(
        mWaveView, "waveShiftRatio", 0f, 1f);
    // Loops the 0-to-1 shift every 500 ms without end, so the surface appears to flow sideways.
    waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
    waveShiftAnim.setDuration(500);
    waveShiftAnim.setInterpolator(new LinearInterpolator());
    animators.add(waveShiftAnim);

    // vertical animation.
    // water level increases from 0 to near the top of WaveView
    ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(
        mWaveView, "waterLevelRatio", 0f, 0.95f);
    // Runs once with no repeat, so after one second the level rests at 0.95 while the other
    // animations keep going. The decelerate interpolator slows the rise near its end.
    waterLevelAnim.setDuration(1000);
    waterLevelAnim.setInterpolator(new DecelerateInterpolator());
    animators.add(waterLevelAnim);

    // amplitude animation.
    // wave grows big then grows small, repeatedly
    ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(
        mWaveView, "amplitudeRatio", 0.0001f, 0.05f);
    amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
    // REVERSE mode makes each 2-second pass go 0.0001 to 0.05 and then back, a 4-second swell
    // cycle.
    amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
    amplitudeAnim.setDuration(2000);
    amplitudeAnim.setInterpolator(new LinearInterpolator());
    animators.add(amplitudeAnim);

    mAnimatorSet = new AnimatorSet();
    // All three animators start together. Because two repeat forever, the set never finishes by
    // itself and must be ended by cancel.
    mAnimatorSet.playTogether(animators);
  }
  private void initAnimationReverse() {
    List<Animator> animators = new ArrayList<>();

    // horizontal animation.
    // wave waves infinitely in the opposite direction.
    ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(
        mWaveView, "waveShiftRatio", 1f, 0f);
    waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
    waveShiftAnim.setDuration(500);
    waveShiftAnim.setInterpolator(new LinearInterpolator());
    animators.add(waveShiftAnim);

    // vertical animation.
    // water level decreases from near the top of WaveView to 0
    ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(
        mWaveView, "waterLevelRatio", 0.95f, 0f);
    waterLevelAnim.setDuration(1000);
    waterLevelAnim.setInterpolator(new DecelerateInterpolator());
    animators.add(waterLevelAnim);

    // amplitude animation.
    // wave grows big then grows small, repeatedly
    ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(
        mWaveView, "amplitudeRatio", 0.0001f, 0.05f);
    amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
    amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
    amplitudeAnim.setDuration(2000);
    amplitudeAnim.setInterpolator(new LinearInterpolator());
    animators.add(amplitudeAnim);

    mAnimatorSetRemove = new AnimatorSet();
    mAnimatorSetRemove.playTogether(animators);
  }

  /**
   * Ends both sets rather than pausing them, so a later start or Reverse call begins its animation
   * again.
   */
  public void cancel() {
    if (mAnimatorSet != null) {
      mAnimatorSet.end();
    }
    if (mAnimatorSetRemove != null) {
      mAnimatorSetRemove.end();
    }
  }
}
