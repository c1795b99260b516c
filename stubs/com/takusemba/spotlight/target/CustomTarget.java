// Stand-in for Spotlight 1.x (com.takusemba.spotlight.target.CustomTarget): only the overlay view is shown.
package com.takusemba.spotlight.target;

import android.app.Activity;
import android.view.View;

import com.takusemba.spotlight.shape.Shape;

public class CustomTarget implements Target {

    private final View overlay;

    private CustomTarget(View overlay) {
        this.overlay = overlay;
    }

    @Override
    public View getOverlay() {
        return overlay;
    }

    public static class Builder {

        private View overlay;

        public Builder(Activity activity) {
        }

        public Builder setPoint(View point) {
            return this;
        }

        public Builder setShape(Shape shape) {
            return this;
        }

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public CustomTarget build() {
            return new CustomTarget(overlay);
        }
    }
}
