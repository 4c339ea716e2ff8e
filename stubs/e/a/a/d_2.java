/* Stand-in for a circular-reveal library (not served by any registry here): makes the reveal. */
package e.a.a;

import android.view.View;

public class d_2 {
    public static b_2 a(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return new b_2(view, centerX, centerY, startRadius, endRadius);
    }
}
