// Stand-in for es.claucookie:miniequalizerlibrary's EqualizerView: three bars that bounce while animating.
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

public class EqualizerView extends LinearLayout {

    private View[] bars = new View[3];

    /**
     * The library's foregroundColor and animDuration attributes are ignored here, so the bars are
     * always gray and their durations are fixed.
     */
    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new View(context);
            bars[i].setBackgroundColor(Color.GRAY);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            params.setMargins(1, 0, 1, 0);
            addView(bars[i], params);
        }
    }

    public void animateBars() {
        for (int i = 0; i < bars.length; i++) {
            ScaleAnimation animation = new ScaleAnimation(1f, 1f, 0.2f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
            animation.setDuration(300 + 100 * i);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            bars[i].startAnimation(animation);
        }
    }

    public void stopBars() {
        for (View bar : bars) {
            bar.clearAnimation();
        }
    }
}
