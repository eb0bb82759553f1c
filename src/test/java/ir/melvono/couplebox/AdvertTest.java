/*
 * Checks the sponsored sliders on tabs 1 and 2 after a sign-up. Each slider's images must equal
 * the logos of the store's adverts whose active value is that tab number. A tap on the slide at
 * rest must ask for ACTION_VIEW on that advert's url.
 */
package ir.melvono.couplebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import replacement.Store;

/** The sponsored slider on the job ads and projects tabs. */
public class AdvertTest extends WithHost {

    /**
     * Reaches the slider library's inner ViewPagerEx through the tab fragment's SliderLayout.
     */
    static ViewPagerEx pager(MainActivity main, int tab) {
        SliderLayout sld = main.pages.get(tab).fragment.getView().findViewById(R.id.sld);
        return sld.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
    }

    /** The slides' images, as the app was given them at sign-in. */
    static Set<String> slides(MainActivity main, int tab) {
        // The infinite adapter repeats its pages, so the loop counts with getRealCount and reads
        // each slide once from the real adapter.
        InfinitePagerAdapter a = (InfinitePagerAdapter) pager(main, tab).getAdapter();
        Set<String> logos = new TreeSet<>();
        for (int i = 0; i < a.getRealCount(); i++) logos.add(a.getRealAdapter().getSliderView(i).getUrl());
        return logos;
    }

    /**
     * TreeSet makes the comparison ignore order and merges adverts that share a logo.
     */
    Set<String> adverts(int active) {
        Set<String> logos = new TreeSet<>();
        for (Store.Adv a : store.advs) if (a.active == active) logos.add(a.logo);
        return logos;
    }

    @Test
    public void eachTabShowsItsAdvertsAndATapOpensTheAdvertsAddress() throws Exception {
        MainActivity main = host.signUp("09121234567");
        assertEquals(adverts(1), slides(main, 1));

        // A tap on the slide that shows (the slider turns by itself: wait until it rests).
        SliderLayout sld = main.pages.get(1).fragment.getView().findViewById(R.id.sld);
        ViewPagerEx pager = pager(main, 1);
        View[] shown = new View[1];
        // A child whose left edge equals scrollX is the page fully in view, and the one-element
        // array lets the lambda hand it back.
        AppHost.until(() -> {
            shown[0] = null;
            for (int i = 0; i < pager.getChildCount(); i++)
                if (pager.getChildAt(i).getLeft() == pager.getScrollX() && pager.getWidth() > 0)
                    shown[0] = pager.getChildAt(i);
            return shown[0] != null;
        });
        // The current slider's url is read while the pager rests, so it belongs to the tapped
        // view.
        String logo = sld.getCurrentSlider().getUrl();
        shown[0].performClick();
        Intent view = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String url = null;
        // The advert is matched by its logo to get the url the tap should open.
        for (Store.Adv a : store.advs) if (a.logo.equals(logo)) url = a.url;
        assertNotNull(url);
        assertEquals(url, view.getDataString());

        // Tab 2 shows its own slider, filled with the adverts whose active value is 2.
        AppHost.page(main, 2);
        assertEquals(adverts(2), slides(main, 2));
    }
}
