/*
 * A themed, centered dialog that shows an instruction layout and closes on either of two buttons.
 * Callers go through _dos_show, which skips finishing activities and reports any failure to
 * Crashlytics instead of throwing. The constructor and factory are private.
 */
package by.soldavel.downloader._dos_ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;

import by.soldavel.downloader.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class _dos_InstructionDialog extends Dialog {
    /**
     * Centering is skipped when the dialog has no window.
     */
    private static _dos_InstructionDialog create(Context context) {
        _dos_InstructionDialog dialog = new _dos_InstructionDialog(context, R.style._dos_catRatingDialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
        return dialog;
    }

    private _dos_InstructionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._dos_instruction_layout_dev);
        // Both buttons only cancel, so any cancel listener fires whichever one is pressed.
        findViewById(R.id._dos_icClose).setOnClickListener(view -> cancel());
        findViewById(R.id._dos_start_used).setOnClickListener(view -> cancel());
    }

    public static void _dos_show(Activity activity) {
        try {
            // Showing a dialog on a finishing activity can throw a bad window token error, so it
            // is skipped.
            if (!activity.isFinishing()) {
                create(activity).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
