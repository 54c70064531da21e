// Stand-in for com.willy.ratingbar (not served): a star bar, the platform's RatingBar, whose
// getRating() is what the user set.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class ScaleRatingBar extends RatingBar {
    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
