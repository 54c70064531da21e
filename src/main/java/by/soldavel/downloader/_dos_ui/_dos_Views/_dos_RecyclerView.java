/*
 * RecyclerView subclass with no extra state or logic. Each constructor forwards context,
 * attributes and style unchanged, so adapters and layout managers are attached exactly as on a
 * plain RecyclerView.
 */
package by.soldavel.downloader._dos_ui._dos_Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class _dos_RecyclerView extends RecyclerView {
    /**
     * @noinspection unused
     */
    public _dos_RecyclerView(@NonNull Context context) {
        super(context);
    }

    /**
     * @noinspection unused
     */
    public _dos_RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The inflater builds XML-declared instances through this overload; attrs may be null when
        // it is created from code.
        super(context, attrs);
    }

    /**
     * @noinspection unused
     */
    public _dos_RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
