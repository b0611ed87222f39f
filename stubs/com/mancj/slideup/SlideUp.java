// Stand-in for the SlideUp panel library (not served here): it shows and hides the panel view at once,
// without the slide animation.
package com.mancj.slideup;

import android.view.View;

public class SlideUp {
    private final View view;

    public SlideUp(View view) {
        this.view = view;
    }

    public void animateIn() {
        view.setVisibility(View.VISIBLE);
    }

    public void animateOut() {
        view.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }
}
