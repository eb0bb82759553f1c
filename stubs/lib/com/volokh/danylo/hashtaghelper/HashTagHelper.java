// Stand-in for Danylo Volokh's com.volokh.danylo.hashtaghelper.HashTagHelper (the library is not
// served by any registry). handle(TextView) colours every #tag of the view's current text with a
// ClickableSpan and turns on LinkMovementMethod; tapping a tag reports it without the '#'.
// A tag is '#' followed by letters, digits or '_'.
package com.volokh.danylo.hashtaghelper;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class HashTagHelper {

    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }

    public static final class Creator {

        private Creator() {
        }

        public static HashTagHelper create(int color, OnHashTagClickListener listener) {
            return new HashTagHelper(color, listener);
        }
    }

    private final int color;
    private final OnHashTagClickListener listener;

    private HashTagHelper(int color, OnHashTagClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    /**
     * This stub colours only the text the view holds at this call, and setting new text later
     * drops the tags; the library's handle also adds a TextWatcher to the view and recolours the
     * tags after each edit.
     */
    public void handle(TextView textView) {
        SpannableString text = new SpannableString(textView.getText());
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) != '#') {
                i++;
                continue;
            }
            int end = i + 1;
            while (end < text.length() && isTagChar(text.charAt(end)))
                end++;
            if (end > i + 1) {
                final String tag = text.subSequence(i + 1, end).toString();
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null)
                            listener.onHashTagClicked(tag);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(color);
                        ds.setUnderlineText(false);
                    }
                }, i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = end;
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(text, TextView.BufferType.SPANNABLE);
    }

    private static boolean isTagChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }
}
