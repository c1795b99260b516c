/*
 * Animates stone views with property animators: a flip that swaps the stone's face halfway
 * through, a uniform scale, and moves that slide a view by translation and then store the result
 * in its FrameLayout margins. Each method turns on a hardware layer while it runs and sets it back
 * to none when done, so the view is drawn from one cached texture as it moves. Both move methods
 * work the same way: they animate translation by the margin difference, then on end zero the
 * translation and write the target into the layout params, so the final position is held by layout
 * rather than by a transform.
 */
package com.obrilio.okey;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.obrilio.okey.components.BaseStoneView;
import com.obrilio.okey.components.StoneView;

import java.util.ArrayList;
import java.util.List;

public class Animations {
    /**
     * Flips the stone about its vertical centre axis in two linear halves of duration ms each, so
     * the flip ends after delay plus twice duration; with duration 150 and delay 0 it ends after
     * 300 ms.
     */
    public static void animateFlip(final StoneView stoneView, int duration, int delay) {
        stoneView.setPivotX(stoneView.getWidth() / 2f);
        stoneView.setPivotY(stoneView.getHeight() / 2f);
        stoneView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();

        // The first half turns the stone edge-on at -90 degrees, where its face cannot be seen.
        ObjectAnimator animator = ObjectAnimator.ofFloat(stoneView, "rotationY", 0f, -90f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(stoneView, "rotationY", -90f, 0f);
        animator2.setDuration(duration);
        animator2.setInterpolator(new LinearInterpolator());

        animators.add(animator);
        animators.add(animator2);

        animatorSet.playSequentially(animators);
        animatorSet.setStartDelay(delay);
        animatorSet.start();

        // When the first half ends, the stone type toggles between 0 and 1 and the layout is
        // rebuilt, so the new face is already in place when the second half turns it back to 0
        // degrees.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // Taşa yeni tipi ver.
                    stoneView.setStoneType(stoneView.getStoneType() == 0 ? 1 : 0);
                    stoneView.changeLayout();
                    stoneView.setLayerType(View.LAYER_TYPE_NONE, null);
                } catch (Exception e) {
                    // Errors are printed and swallowed, so a failure here skips the steps after it
                    // but does not stop the second half.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Scales both axes from their current values to scaleTo around the view centre; the view stays
     * at scaleTo afterwards.
     */
    public static void animateScale(final View view, float scaleTo, int duration, int delay) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(view.getHeight() / 2);

        ObjectAnimator scale = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat("scaleX", scaleTo),
                PropertyValuesHolder.ofFloat("scaleY", scaleTo));

        scale.setInterpolator(new LinearInterpolator());
        scale.setDuration(duration);
        scale.setStartDelay(delay);
        scale.start();
        scale.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
    }

    /**
     * Slides and scales the stone to a target margin, then replaces the scale with a real size of
     * endWidth by endHeight.
     */
    public static void animateTransition(final BaseStoneView stoneView, final FrameLayout.LayoutParams layoutParams, int targetLeftMargin, int targetTopMargin, int duration, int delay, final boolean
            removeLayoutOnFinish, final ViewGroup parent, final float endScale, final int endWidth, final int endHeight, final boolean
                                                 updateParentLayoutOnStart) {
        stoneView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // A top-left pivot keeps that corner fixed while scaling, so the translation equals the
        // margin difference; for leftMargin 40 and a target of 100, the view moves 60 px right.
        stoneView.setPivotX(0f);
        stoneView.setPivotY(0f);

        ViewPropertyAnimator animator = stoneView
                .animate()
                .translationX(targetLeftMargin - layoutParams.leftMargin)
                .translationY(targetTopMargin - layoutParams.topMargin)
                .scaleX(endScale)
                .scaleY(endScale);

        // ViewPropertyAnimator starts on its own on the next frame, so no start call is needed.
        animator
                .setDuration(duration)
                .setStartDelay(delay)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        try {
                            if (updateParentLayoutOnStart) {
                                // Lets the parent lay out again as the move begins, when the
                                // caller asks for it.
                                parent.requestLayout();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            // Scale goes back to 1 while width and height take the end size, so
                            // the visual size is now held by layout instead of a transform.
                            stoneView.setScaleX(1f);
                            stoneView.setScaleY(1f);
                            layoutParams.width = endWidth;
                            layoutParams.height = endHeight;

                            // Küçük seri'nin ebatlarına göre yeni resmi ata.
                            if (endScale < 1) {
                                // A shrunk stone, with any endScale below 1, gets the small image
                                // and the mini tile background; an endScale of 1 or more gets the
                                // full image and the top tile.
                                stoneView.getImageView().setImageResource(stoneView.getStoneModel().smallImageRes);
                                stoneView.setBackgroundResource(R.drawable.tile_mini);
                            } else {
                                stoneView.getImageView().setImageResource(stoneView.getStoneModel().imageRes);
                                stoneView.setBackgroundResource(R.drawable.tile_top);
                            }

                            // Öteleme değerlerini sıfırla.
                            stoneView.setTranslationX(0);
                            stoneView.setTranslationY(0);

                            // Hedef konumu kenar boşluklarına aktar.
                            layoutParams.leftMargin = targetLeftMargin;
                            layoutParams.topMargin = targetTopMargin;
                            // Translation is cleared as the margins take the target, otherwise the
                            // view would end up offset past the target; requestLayout applies the
                            // new margins.
                            stoneView.requestLayout();

                            stoneView.setLayerType(View.LAYER_TYPE_NONE, null);

                            // Removal happens only once the stone has reached its target, and is
                            // skipped when no parent is given.
                            if (removeLayoutOnFinish && parent != null && stoneView != null) {
                                parent.removeView(stoneView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same move without scaling or a pivot change: translation animates to the margin difference
     * and is then moved into the margins.
     */
    public static void animateTransition(final BaseStoneView stoneView, final FrameLayout.LayoutParams layoutParams, int targetLeftMargin, int targetTopMargin, int duration,
                                         int delay, final boolean removeLayoutOnFinish, final ViewGroup parent, final boolean updateParentLayoutOnStart) {
        stoneView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // With a single value per property, each translation animates from its current value to
        // the target offset.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                stoneView,
                PropertyValuesHolder.ofFloat("translationX", targetLeftMargin - layoutParams.leftMargin),
                PropertyValuesHolder.ofFloat("translationY", targetTopMargin - layoutParams.topMargin));

        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // Öteleme değerlerini sıfırla.
                    stoneView.setTranslationX(0);
                    stoneView.setTranslationY(0);

                    // Hedef konumu kenar boşluklarına aktar.
                    layoutParams.leftMargin = targetLeftMargin;
                    layoutParams.topMargin = targetTopMargin;
                    stoneView.requestLayout();

                    if (removeLayoutOnFinish && parent != null) {
                        parent.removeView(stoneView);
                    }

                    stoneView.setLayerType(View.LAYER_TYPE_NONE, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
