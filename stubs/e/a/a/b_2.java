/* Stand-in for a circular-reveal library (not served by any registry here): a circular reveal of a
 * view, handed on to android.view.ViewAnimationUtils. */
package e.a.a;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Interpolator;

public class b_2 {
    private final View view;
    private final int centerX;
    private final int centerY;
    private final float startRadius;
    private final float endRadius;
    private Interpolator interpolator;
    private long duration = 300;
    private a_2 listener;

    b_2(View view, int centerX, int centerY, float startRadius, float endRadius) {
        this.view = view;
        this.centerX = centerX;
        this.centerY = centerY;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** The same reveal played backwards. */
    public b_2 a() {
        b_2 reverse = new b_2(view, centerX, centerY, endRadius, startRadius);
        reverse.interpolator = interpolator;
        reverse.duration = duration;
        return reverse;
    }

    public void a(a_2 listener) {
        // Each call replaces the single stored listener, and it is attached only when start()
        // builds the animator. This differs from the library, where each listener call adds one
        // more listener to an animator that already exists.
        this.listener = listener;
    }

    public void start() {
        Animator animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
        if (interpolator != null) animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        if (listener != null) animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.b();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.a();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.c();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.d();
            }
        });
        animator.start();
    }

    /** a(): the animation ended; b(): started; c(): cancelled; d(): repeated. */
    public interface a_2 {
        void a();
        void b();
        void c();
        void d();
    }
}
