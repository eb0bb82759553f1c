/*
 * Fills a SliderLayout inside a given view with ad banners from the shared MainActivity.Adv_Array
 * list. Only ads whose Active field equals the requested value are kept. Each distinct valid Logo
 * becomes one slide, and the slide's description holds that logo string. Tapping a slide maps the
 * description back to an ad and opens its Url with an ACTION_VIEW intent. The Context constructor
 * must be used before CheckAdv, because slides and intents are built from the stored context.
 */
package omid.code.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Adver_init {
    public DrawerLayout Drawer;
    Context context;
    LayoutInflater inflater;
    private WebService WS;

    public Adver_init() {
    }

    public Adver_init(final Context context) {
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WS = new WebService(context, null, null, null);

    }

    /**
     * aspectRatio is the width-to-height ratio of the slider. For example, a 1080 px wide screen
     * with aspectRatio = 2.5 gives a 432 px tall slider.
     */
    public void CheckAdv(View view, float aspectRatio, int Active) {
        final SliderLayout sld = view.findViewById(R.id.sld);

        // Clearing first keeps repeated calls from stacking slides left over from a previous run.
        sld.removeAllSliders();   // Clear
        sld.getLayoutParams().height = (int) (MainActivity.ScreenWidth / aspectRatio);

        final List<ItemsClass.Adv> advers = new ArrayList<>();

        for (ItemsClass.Adv adv : MainActivity.Adv_Array) {
            // The match is exact, so with Active = 1 only ads whose Active is 1 are shown.
            if (adv.Active == Active)
                advers.add(adv);
        }
        // Keying by Logo collapses ads that share a logo into one slide, and HashMap iteration
        // does not follow list order, so slide order can differ from advers.
        HashMap<String, String> url_maps = new HashMap<String, String>();

        for (int i = 0; i < advers.size(); i++) {

            ItemsClass.Adv adv = advers.get(i);

            // Ads whose Logo fails MTC.isTextValid get no slide but stay in advers.
            if (MTC.isTextValid(adv.Logo))
                url_maps.put(adv.Logo, adv.Logo);
        }
        for (String name : url_maps.keySet()) {
            DefaultSliderView defaultSliderView = new DefaultSliderView(context);
            defaultSliderView
                    .description(name)
                    .image(url_maps.get(name))
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView baseSliderView) {
                            Log.d("SLIDKI", sld.getCurrentPosition() + baseSliderView.getDescription());
                            // Starts from the current slide position and is used only if no ad's
                            // Logo equals the description.
                            int adIndex = sld.getCurrentPosition();

                            for (int pos = 0; pos < advers.size(); pos++) {
                                // When several ads share a logo, the first one in advers wins.
                                if (baseSliderView.getDescription().equals(advers.get(pos).Logo)) {
                                    adIndex = pos;
                                    break;
                                }
                            }
                            // Guards against indexing an empty list.
                            if (advers.size() > 0) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advers.get(adIndex).Url));
                                context.startActivity(intent);
                            }



                        }
                    })
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);

            // The logo string is also stored in the slide's bundle under the key "extra".
            defaultSliderView.bundle(new Bundle());
            defaultSliderView.getBundle()
                    .putString("extra", name);

            try {
                sld.addSlider(defaultSliderView);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }
}
