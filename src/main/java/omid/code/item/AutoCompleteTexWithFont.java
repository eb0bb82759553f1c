/*
 * An AutoCompleteTextView that reads the fontName attribute of the Font styleable and applies a
 * typeface from assets/fonts/<name> with a .TTF or .ttf extension. The two XML constructors repeat
 * the same loading, while the plain constructor applies no font.
 */
package omid.code.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import ir.melvono.couplebox.R;

public class AutoCompleteTexWithFont extends AutoCompleteTextView {

    public AutoCompleteTexWithFont(Context context) {
        super(context);
    }

    public AutoCompleteTexWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray appearance = context.obtainStyledAttributes(attrs, R.styleable.Font);
        String fontPath = appearance.getString(R.styleable.Font_fontName);
        if (MTC.isTextValid(fontPath)) {

            Typeface tf = null;

            try {
                // A failed load only logs, so the lower-case attempt below still runs.
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontPath + ".TTF");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // If this load succeeds it overwrites any .TTF result, so the lower-case file wins
                // when both exist. If it throws, tf keeps the earlier value, or null if neither
                // file loaded.
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontPath + ".ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
            setTypeface(tf);
        }
        // The TypedArray must be recycled once the attribute has been read.
        appearance.recycle();
    }

    public AutoCompleteTexWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray appearance = context.obtainStyledAttributes(attrs, R.styleable.Font);

        String fontPath = appearance.getString(R.styleable.Font_fontName);
        if (MTC.isTextValid(fontPath)) {

            Typeface tf = null;
            try {
                // Same order as the two-argument constructor: .TTF first, then .ttf overrides it
                // on success.
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontPath + ".TTF");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontPath + ".ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
            setTypeface(tf);
        }
        appearance.recycle();
    }
}
