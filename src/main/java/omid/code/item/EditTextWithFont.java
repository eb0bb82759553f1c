/*
 * An EditText that loads a typeface named by the fontName attribute from the fonts asset folder,
 * and can show or hide the soft keyboard through a posted runnable. The lookup tries the .TTF
 * extension and then .ttf. The runnable shows input for the view stored in me, which is set in the
 * two-argument constructor, the one LayoutInflater uses for XML.
 */
package omid.code.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import ir.melvono.couplebox.R;

public class EditTextWithFont extends EditText {
    /**
     * Posting this rather than calling showSoftInput at once delays the request until the current
     * message has finished running.
     */
    private Runnable mShowImeRunnable = new Runnable() {
        public void run() {
            InputMethodManager imm = (InputMethodManager)getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(me, 0);
            }
        }
    };

    EditText me;

    public EditTextWithFont(Context context) {
        super(context);
    }

    public EditTextWithFont(Context context,AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Reads fontName as a file name without extension, and when it fails the check the default
        // typeface is kept.
        TypedArray appearance = context.obtainStyledAttributes(attrs, R.styleable.Font);
        String fontPath =  appearance.getString(R.styleable.Font_fontName);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        if (MTC.isTextValid(fontPath)) {
            Typeface font = null;
            try {
                // If both loads fail, font stays null; if both succeed, the .ttf result wins
                // because it is assigned second.
                font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontPath + ".TTF");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontPath + ".ttf");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            setTypeface(font);
        }
        // Returns the TypedArray for reuse, so it must come after the last read from appearance.
        appearance.recycle();
    }


    public EditTextWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        me = this ;
        TypedArray appearance = context.obtainStyledAttributes(attrs, R.styleable.Font);
        String fontPath =  appearance.getString(R.styleable.Font_fontName);
        if (MTC.isTextValid(fontPath) ) {
            Typeface font = null;
            try {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontPath + ".TTF");
            } catch (Exception ex){
                ex.printStackTrace();
            }
            try {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontPath + ".ttf");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            setTypeface(font);
        }
        appearance.recycle();
        setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

    }

    /**
     * When hiding, any queued show is removed first, so a pending post cannot reopen the keyboard
     * after it was hidden.
     */
    private void setImeVisibility(boolean visible) {
        if(visible) {
            post(mShowImeRunnable);
        } else {
            removeCallbacks(mShowImeRunnable);
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }
}
