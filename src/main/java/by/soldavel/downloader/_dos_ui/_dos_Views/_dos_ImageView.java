/*
 * ImageView built on AppCompatImageView, so it keeps AppCompat behavior. Each constructor only
 * forwards to the superclass with the same arguments.
 */
package by.soldavel.downloader._dos_ui._dos_Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class _dos_ImageView extends AppCompatImageView {
    /**
     * @noinspection unused
     */
    public _dos_ImageView(Context context) {
        super(context);
    }
    /**
     * @noinspection unused
     */
    public _dos_ImageView(Context context, AttributeSet attrs) {
        // XML inflation reaches the view through this constructor; it gets its attributes from
        // attrs.
        super(context, attrs);

    }
    /**
     * @noinspection unused
     */
    public _dos_ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


}
