// Stand-in for Spotlight 1.x (com.takusemba.spotlight.Spotlight): a coloured layer over the activity showing
// one target's overlay view at a time (the highlighted circle is not cut out).
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.takusemba.spotlight.target.Target;

public class Spotlight {

    private final Activity activity;
    private int overlayColor;
    private Target[] targets = new Target[0];
    private FrameLayout layer;
    private int current;

    private Spotlight(Activity activity) {
        this.activity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    public Spotlight setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        return this;
    }

    // the layer closes only through closeCurrentTarget and shows without animation
    public Spotlight setClosedOnTouchedOutside(boolean closedOnTouchedOutside) {
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator animation) {
        return this;
    }

    public Spotlight setTargets(Target... targets) {
        this.targets = targets;
        return this;
    }

    public void start() {
        layer = new FrameLayout(activity);
        layer.setBackgroundColor(ContextCompat.getColor(activity, overlayColor));
        // the layer takes the touches meant for the views below it
        layer.setClickable(true);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(layer,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        current = 0;
        showCurrentTarget();
    }

    public void closeCurrentTarget() {
        if (layer == null) {
            return;
        }
        layer.removeAllViews();
        current++;
        if (current < targets.length) {
            showCurrentTarget();
        } else {
            ((ViewGroup) layer.getParent()).removeView(layer);
            layer = null;
        }
    }

    private void showCurrentTarget() {
        if (current < targets.length) {
            layer.addView(targets[current].getOverlay(),
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
