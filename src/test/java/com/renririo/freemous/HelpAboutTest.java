/*
 * Robolectric tests, run in native graphics mode, of the help and about screens. The help test
 * moves the pager and checks several things: that exactly one of six dot views holds the active
 * background drawable, that each page shows its own image colour, that the last page records a
 * tracker event, and that back returns to MainActivity. The about test checks the version text,
 * the icon and a disclaimer with a single link. It follows the licences button into the activity
 * that intent starts and looks for library names there.
 */
package com.renririo.freemous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renririo.freemous.pi.android.core.FreemousApplication;
import com.renririo.freemous.pi.android.screens.AboutActivity;
import com.renririo.freemous.pi.android.screens.HelpActivity;
import com.renririo.freemous.pi.android.screens.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpAboutTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.newProcess();
    }

    /**
     * Help pages are numbered from 1 in their section_number argument, so position 5 matches
     * section 6; the colour is read from pixel (1,1) of that page's image. If the pager has not
     * created the page, an AssertionError is thrown.
     */
    private static int shownColor(HelpActivity help, int position) {
        for (Fragment page : help.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("section_number") == position + 1) {
                ImageView image = page.getView().findViewById(R.id.image);
                return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1);
            }
        }
        throw new AssertionError("page " + position + " not made");
    }

    @Test
    public void helpPagesMoveTheDot() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        int[] dots = {R.id.iv_dot1, R.id.iv_dot2, R.id.iv_dot3, R.id.iv_dot4, R.id.iv_dot5, R.id.iv_dot6};
        // Active and inactive dots share drawable instances, so the assertions compare them by
        // identity with assertSame.
        Drawable active = help.findViewById(dots[0]).getBackground();
        Drawable inactive = help.findViewById(dots[1]).getBackground();
        assertNotSame(active, inactive);
        for (int i = 1; i < 6; i++) assertSame(inactive, help.findViewById(dots[i]).getBackground());
        // Only the dot at index 0 is active while the first page is shown.
        assertEquals(Color.parseColor("#3949AB"), shownColor(help, 0));

        ((ViewPager) help.findViewById(R.id.container)).setCurrentItem(5);
        AppTestSupport.await(() -> true);
        // After moving to page 5, only the last dot is active.
        assertSame(active, help.findViewById(dots[5]).getBackground());
        for (int i = 0; i < 5; i++) assertSame(inactive, help.findViewById(dots[i]).getBackground());
        assertEquals(Color.parseColor("#00897B"), shownColor(help, 5));
        // The last recorded tracker hit must be the event for reaching the last page; "&ea" is the
        // event action parameter.
        List<Map<String, String>> hits = ((FreemousApplication) help.getApplication()).getTracker().getHits();
        Map<String, String> last = hits.get(hits.size() - 1);
        assertEquals("reached last help page", last.get("&ea"));

        help.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w320dp-h3000dp")
    public void aboutShowsVersionAndOpensTheLibraries() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.main_app_version)).getText().toString());
        assertNotNull(((ImageView) about.findViewById(R.id.main_app_icon)).getDrawable());
        TextView disclaimer = about.findViewById(R.id.main_disclaimer);
        // The disclaimer's link only responds to taps when LinkMovementMethod is set, and the text
        // must hold exactly one URLSpan.
        assertTrue(disclaimer.getMovementMethod() instanceof LinkMovementMethod);
        CharSequence text = disclaimer.getText();
        assertEquals(1, ((Spanned) text).getSpans(0, text.length(), URLSpan.class).length);

        about.findViewById(R.id.lik_licences).performClick();
        Intent libraries = shadowOf(about).getNextStartedActivity();
        // The library list activity is built from the class named in the started intent and is
        // given that intent, so it receives whatever extras the intent carries.
        Activity list = Robolectric.buildActivity(
                Class.forName(libraries.getComponent().getClassName()).asSubclass(Activity.class), libraries).setup().get();
        // Library entries appear later, so the test waits for the first name and then checks the
        // others.
        AppTestSupport.await(() -> AppTestSupport.showsText(list.getWindow().getDecorView(), "CircularReveal"));
        for (String name : new String[] {"CWAC-Cam2", "RecyclerViewPager", "PhotoView", "Material Ripple Layout"}) {
            assertTrue(name, AppTestSupport.showsText(list.getWindow().getDecorView(), name));
        }
        assertTrue(AppTestSupport.showsText(list.getWindow().getDecorView(), about.getString(R.string.mat_aboutlibraries_title)));

        about.onBackPressed();
        // Back from About returns to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
