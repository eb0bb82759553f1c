/*
 * A LinearLayout that is always clickable and draws the theme's selectableItemBackground, so a
 * touch shows the theme's press feedback. All three constructors repeat the same setup.
 */
package omid.code.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.R;

public class animButton extends LinearLayout {
    public animButton(Context context) {
        super(context);

        // Reads the attribute from the context's theme. getResourceId gives 0 when the theme does
        // not define it, and a resource of 0 clears the background.
        final int[] attrs = new int[]{R.attr.selectableItemBackground};
        final TypedArray ta = context.obtainStyledAttributes(attrs);
        // Being clickable lets the pressed state reach the background even when no click listener
        // is set.
        this.setClickable(true);
        this.setBackgroundResource(ta.getResourceId(0, 0));
        // The TypedArray is pooled, so it must be recycled after reading and not used again.
        ta.recycle();
    }

    public animButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        final int[] backgroundAttr = new int[]{R.attr.selectableItemBackground};
        final TypedArray ta = context.obtainStyledAttributes(backgroundAttr);
        this.setClickable(true);
        this.setBackgroundResource(ta.getResourceId(0, 0));
        ta.recycle();
    }

    public animButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final int[] backgroundAttr = new int[]{R.attr.selectableItemBackground};
        final TypedArray ta = context.obtainStyledAttributes(backgroundAttr);
        this.setClickable(true);
        this.setBackgroundResource(ta.getResourceId(0, 0));
        ta.recycle();
    }
}
