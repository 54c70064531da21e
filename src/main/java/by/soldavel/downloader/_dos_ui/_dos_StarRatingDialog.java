/*
 * A rating dialog with a star bar and OK and dismiss buttons. It is built through the private
 * create factory and shown only through _dos_show, which also records in Paper that the rating
 * prompt was shown. Five stars open the app's store page; one to four stars just close the dialog
 * with a thank-you toast.
 */
package by.soldavel.downloader._dos_ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import by.soldavel.downloader.R;
import by.soldavel.downloader.utils._dos_CommonUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.willy.ratingbar.ScaleRatingBar;

import io.paperdb.Paper;

public class _dos_StarRatingDialog extends Dialog {

    ScaleRatingBar _dos_ratingBar;
    Activity _dos_activity;

    /**
     * Applies the dialog theme and centres the window when one exists.
     */
    private static _dos_StarRatingDialog create(Context context) {
        _dos_StarRatingDialog _dos_ratingDialog = new _dos_StarRatingDialog(context, R.style._dos_catRatingDialog);
        if (_dos_ratingDialog.getWindow() != null)
            _dos_ratingDialog.getWindow().setGravity(Gravity.CENTER);
        return _dos_ratingDialog;
    }

    private _dos_StarRatingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._dos_star_rating_layout);
        _dos_ratingBar = findViewById(R.id._dos_ratingBar);

        TextView title = findViewById(R.id._dos_title_smile);
        // Character.toChars turns the supplementary code point into a surrogate pair, so the title
        // gets a two-char string.
        String present = new String(Character.toChars(0x1F929));

        title.setText(present);

        findViewById(R.id._dos_tv_dismiss).setOnClickListener(view -> dismiss());
        findViewById(R.id._dos_tv_ok).setOnClickListener(view -> _dos_applyRating());
    }

    /**
     * A rating of 0 means no star was chosen, so OK does nothing and the dialog stays open; any
     * other rating shows the thank-you toast.
     */
    public void _dos_applyRating() {
        if (_dos_ratingBar.getRating() == 0)
            return;
        if (_dos_ratingBar.getRating() == 5)
            new Handler().postDelayed(() -> {
                _dos_CommonUtils._dos_showAppInMarket();
                dismiss();
            }, 0);
        else
            new Handler().postDelayed(this::dismiss, 0);
        _dos_CommonUtils._dos_showToast(R.string._dos_thank_you, Toast.LENGTH_LONG);
    }

    public void _dos_setActivity(Activity _dos_activity) {
        this._dos_activity = _dos_activity;
    }

    /**
     * Skips finishing activities, since a dialog cannot attach to a window that is going away. It
     * is made non-cancelable, so only the two buttons close it, and the shown flag is written
     * before show().
     */
    public static void _dos_show(Activity _dos_activity) {
        try {
            if (_dos_activity.isFinishing()) return;
            _dos_StarRatingDialog _dos_ratingDialog = create(_dos_activity);
            _dos_ratingDialog.setCancelable(false);
            _dos_ratingDialog._dos_setActivity(_dos_activity);
            Paper.book().write("_dos_rating_show", true);
            _dos_ratingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
