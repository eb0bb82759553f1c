/*
 * Adds no behaviour to ViewPager; it only passes on its constructors, including the one that
 * layout inflation calls with attributes.
 */
package omid.code.item;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The main screen's pager (inflated from activity_main).
 */
public class StableViewPager extends ViewPager {

    public StableViewPager(Context context) {
        super(context);
    }

    public StableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
