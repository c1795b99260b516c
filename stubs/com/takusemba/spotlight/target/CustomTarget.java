// Stand-in for Spotlight 1.x (com.takusemba.spotlight.target.CustomTarget).
package com.takusemba.spotlight.target;

import android.app.Activity;
import android.view.View;

import com.takusemba.spotlight.shape.Shape;

public class CustomTarget implements Target {

    private final View point;
    private final Shape shape;
    private final View overlay;

    private CustomTarget(View point, Shape shape, View overlay) {
        this.point = point;
        this.shape = shape;
        this.overlay = overlay;
    }

    @Override
    public View getOverlay() {
        return overlay;
    }

    public static class Builder {

        private View point;
        private Shape shape;
        private View overlay;

        public Builder(Activity activity) {
        }

        public Builder setPoint(View point) {
            this.point = point;
            return this;
        }

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public CustomTarget build() {
            return new CustomTarget(point, shape, overlay);
        }
    }
}
