/*
 * Text view built on AppCompatTextView with no added behavior. Each constructor passes its
 * arguments unchanged to the superclass.
 */
package by.soldavel.downloader._dos_ui._dos_Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class _dos_Text extends AppCompatTextView {
    /**
     * @noinspection unused
     */
    public _dos_Text(Context context) {
        super(context);
    }

    /**
     * @noinspection unused
     */
    public _dos_Text(Context context, AttributeSet attrs) {
        // LayoutInflater uses this overload for views declared in layout files.
        super(context, attrs);
    }

    /**
     * @noinspection unused
     */
    public _dos_Text(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
