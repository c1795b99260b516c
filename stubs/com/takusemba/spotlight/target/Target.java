// Stand-in for Spotlight 1.x (com.takusemba.spotlight.target.Target).
package com.takusemba.spotlight.target;

import android.view.View;

public interface Target {

    View getOverlay();
}
