/*
 * Stand-in for Toasty (com.github.GrenderG:Toasty), which no registry serves. Written from its caller (ToastyUtil):
 * real Toasts showing the text on a coloured background, with a platform icon when asked.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Coloured toasts: error, info, success, warning and normal.
 */
public class Toasty {

    private static int textColor = Color.WHITE;
    private static int errorColor = Color.parseColor("#D50000");
    private static int infoColor = Color.parseColor("#3F51B5");
    private static int successColor = Color.parseColor("#388E3C");
    private static int warningColor = Color.parseColor("#FFA900");
    private static int normalColor = Color.parseColor("#353A3E");

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, errorColor, withIcon ? android.R.drawable.ic_delete : 0);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, infoColor, withIcon ? android.R.drawable.ic_dialog_info : 0);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, successColor, withIcon ? android.R.drawable.checkbox_on_background : 0);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, warningColor, withIcon ? android.R.drawable.ic_dialog_alert : 0);
    }

    public static Toast normal(Context context, CharSequence message, int duration) {
        return make(context, message, duration, normalColor, 0);
    }

    private static Toast make(Context context, CharSequence message, int duration, int backgroundColor, int iconRes) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setCompoundDrawablePadding(padding / 2);
        // The icon is a platform drawable drawn in its own colours, unlike Toasty, which ships its
        // own white icons and tints them with the text colour.
        view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        // A flat rectangle of colour fills the whole toast, where Toasty tints its own rounded
        // toast frame instead.
        view.setBackgroundColor(backgroundColor);
        view.setTextColor(textColor);
        view.setText(message);
        toast.setView(view);
        return toast;
    }

    /**
     * Sets the colours for the toasts made after apply().
     */
    public static class Config {

        private int textColor = Toasty.textColor;
        private int errorColor = Toasty.errorColor;
        private int infoColor = Toasty.infoColor;
        private int successColor = Toasty.successColor;

        private Config() {
        }

        /**
         * A new Config holding the colours in use.
         */
        public static Config getInstance() {
            return new Config();
        }

        public Config setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Config setErrorColor(@ColorInt int errorColor) {
            this.errorColor = errorColor;
            return this;
        }

        public Config setInfoColor(@ColorInt int infoColor) {
            this.infoColor = infoColor;
            return this;
        }

        public Config setSuccessColor(@ColorInt int successColor) {
            this.successColor = successColor;
            return this;
        }

        public void apply() {
            Toasty.textColor = textColor;
            Toasty.errorColor = errorColor;
            Toasty.infoColor = infoColor;
            Toasty.successColor = successColor;
        }
    }
}
