/*
 * An ImageView that is always clickable and uses the theme's selectableItemBackground as its
 * background, so the press feedback shows behind the image. All three constructors share the same
 * setup.
 */
package omid.code.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.R;

public class animIcon extends ImageView {

    public animIcon(Context context) {
        super(context);
        // Resolved against the context's theme; a missing attribute gives 0, which leaves no
        // background.
        final int[] attrs = new int[]{R.attr.selectableItemBackground};
        final TypedArray ta = context.obtainStyledAttributes(attrs);
        // Clickable so that touches produce the pressed state even without a listener.
        this.setClickable(true);
        this.setBackgroundResource(ta.getResourceId(0, 0));
        // Recycling returns the pooled TypedArray, so it must not be read afterwards.
        ta.recycle();
    }

    public animIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        final int[] backgroundAttr = new int[]{R.attr.selectableItemBackground};
        final TypedArray ta = context.obtainStyledAttributes(backgroundAttr);
        this.setClickable(true);
        this.setBackgroundResource(ta.getResourceId(0, 0));
        ta.recycle();
    }

    public animIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final int[] backgroundAttr = new int[]{R.attr.selectableItemBackground};
        final TypedArray ta = context.obtainStyledAttributes(backgroundAttr);
        this.setClickable(true);
        this.setBackgroundResource(ta.getResourceId(0, 0));
        ta.recycle();
    }
}
