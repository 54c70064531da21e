/*
 * Layout view that behaves exactly like ConstraintLayout. Each constructor passes its arguments
 * unchanged to the matching superclass constructor and adds nothing.
 */
package by.soldavel.downloader._dos_ui._dos_Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class _dos_ConstraintLayout extends ConstraintLayout {
    /**
     * @noinspection unused
     */
    public _dos_ConstraintLayout(Context context) {
        super(context);
    }

    /**
     * @noinspection unused
     */
    public _dos_ConstraintLayout(Context context, AttributeSet attrs) {
        // When the view is declared in XML, LayoutInflater creates it through this two-argument
        // constructor, so it must be kept.
        super(context, attrs);
    }

    /**
     * @noinspection unused
     */
    public _dos_ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
