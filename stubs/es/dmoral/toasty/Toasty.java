/* Stand-in for the Toasty library (not served by any registry here): a plain success toast. */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {
    public static Toast a(Context context, String message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
