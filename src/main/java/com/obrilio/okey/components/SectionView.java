/*
 * Shows one board section as an image view whose size and position come from the game's stone
 * dimensions and the section's coordinate. Drop sections get a background image matching the
 * preferred color theme, other sections show no image, and reverse sections are drawn slightly
 * smaller. setTurnSignal toggles a highlight background that sits behind the image.
 */
package com.obrilio.okey.components;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.obrilio.okey.OkeyApplication;
import com.obrilio.okey.R;
import com.obrilio.okey.base.BaseOkeyGame;
import com.obrilio.okey.model.Section;
import com.obrilio.okey.utils.PreferencesUtils;

public class SectionView extends AppCompatImageView {

    private Context context;
    private Section section;
    private BaseOkeyGame baseOkeyGame;
    private int width, height;
    private FrameLayout.LayoutParams layoutParams;

    public SectionView(Context context, BaseOkeyGame baseOkeyGame, Section section) {
        super(context);
        this.context = context;
        this.section = section;
        this.baseOkeyGame = baseOkeyGame;
        width = (int) (baseOkeyGame.stoneWidth * 1.1f);
        height = (int) (baseOkeyGame.stoneHeight * 1.1f);
        init();
    }

    private void init() {
        // Theme values outside 0 to 4 match no case, so a drop section then gets no image.
        // Non-drop sections clear any image with resource 0.
        if (getSection().getType() == Section.DROPPED_DISABLE_SECTION_TYPE || getSection().getType() == Section.DROPPED_ENABLE_SECTION_TYPE) {
            int preferredTheme = PreferencesUtils.getPreferredTheme(context);
            switch (preferredTheme) {
                case 0:
                    setImageResource(R.drawable.section_blue_bg);
                    break;
                case 2:
                    setImageResource(R.drawable.section_red_bg);
                    break;
                case 3:
                    setImageResource(R.drawable.section_purple_bg);
                    break;
                case 4:
                    setImageResource(R.drawable.section_yellow_bg);
                    break;
                case 1:
                    setImageResource(R.drawable.section_green_bg);
            }
        } else {
            setImageResource(0);
        }
        initializeLayoutParams();
    }

    private void initializeLayoutParams() {
        // The frame is 1.45 times the stone width by 1.37 times the stone height, and it is
        // shifted up and left from the section coordinate so it surrounds the stone. With
        // stoneWidth 100 the width is 145, the top offset is 145/6 = 24 and the left offset is
        // 145/6.5 = 22.
        layoutParams = new FrameLayout.LayoutParams((int) (baseOkeyGame.stoneWidth * 1.45f), (int) (baseOkeyGame.stoneHeight * 1.37f));
        layoutParams.topMargin =  section.getCoordinate().y - (int) ((layoutParams.width) / 6f);
        layoutParams.leftMargin =  section.getCoordinate().x - (int) ((layoutParams.width) / 6.5f);
        setPadding
                (
                        (int) (2 * OkeyApplication.getMetrics(context).density),
                        (int) (3 * OkeyApplication.getMetrics(context).density),
                        (int) (2 * OkeyApplication.getMetrics(context).density),
                        (int) (3 * OkeyApplication.getMetrics(context).density)
                );

        setLayoutParams(layoutParams);
        // FIT_XY stretches the drawable to fill the padded frame and ignores its aspect ratio.
        setScaleType(ScaleType.FIT_XY);

        if (section.getType() == Section.REVERSE_SECTION_TYPE) {
            // Scaling happens around the view's pivot, which is the center by default, and it does
            // not change the layout size, so nearby views do not move.
            setScaleX(0.9f);
            setScaleY(0.85f);
        }
    }

    /**
     * The background is drawn behind the image and across the 2dp and 3dp padding, so the
     * highlight shows around the image; resource 0 removes it.
     */
    public void setTurnSignal(boolean value) {
        if (value) {
            setBackgroundResource(R.drawable.game_turn_signal_bg);
        } else {
            setBackgroundResource(0);
        }
    }

    public Section getSection() {
        return section;
    }
}
