/*
 * LinearLayout subclass with no added behavior. Each of the three constructors delegates straight
 * to the same LinearLayout constructor.
 */
package by.soldavel.downloader._dos_ui._dos_Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class _dos_LinearLayout extends LinearLayout {
    /**
     * @noinspection unused
     */
    public _dos_LinearLayout(Context context) {
        super(context);
    }

    /**
     * @noinspection unused
     */
    public _dos_LinearLayout(Context context, AttributeSet attrs) {
        // This is the constructor LayoutInflater uses for XML-declared instances, which is why it
        // stays despite no direct calls.
        super(context, attrs);
    }

    /**
     * @noinspection unused
     */
    public _dos_LinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
