// Stand-in for SpinKit's DoubleBounce spinner (not served here): a plain drawable, one filled circle.
package com.github.ybq.android.spinkit.style;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class DoubleBounce extends ShapeDrawable {
    public DoubleBounce() {
        super(new OvalShape());
        getPaint().setColor(Color.WHITE);
        setIntrinsicWidth(48);
        setIntrinsicHeight(48);
    }
}
