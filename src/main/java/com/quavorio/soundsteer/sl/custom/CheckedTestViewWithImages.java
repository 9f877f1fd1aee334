/*
 * Shows inline images in a CheckedTextView by turning each "[img src=name/]" marker in its text
 * into the drawable with that name. Every setText call passes the text to getTextWithImages, which
 * wraps it in a Spannable and runs addImages over it before the superclass stores it.
 */
package com.quavorio.soundsteer.sl.custom;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckedTestViewWithImages extends CheckedTextView {

    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    public CheckedTestViewWithImages(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CheckedTestViewWithImages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckedTestViewWithImages(Context context) {
        super(context);
    }


    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // SPANNABLE replaces whatever buffer type was requested, so the view keeps the ImageSpans
        // instead of reducing the text to plain characters.
        super.setText(getTextWithImages(getContext(), text), TextView.BufferType.SPANNABLE);
    }


    // Replaces "[img src=name/]" markers with the drawable of that name
    private static boolean addImages(Context context, Spannable spannable) {
        // \Q...\E takes the brackets literally, and names may use only letters, digits and
        // underscores; for "[img src=ic_play/]" group 1 is "ic_play".
        Pattern refImg = Pattern.compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E");

        boolean hasChanges = false;

        Matcher matcher = refImg.matcher(spannable);
        while (matcher.find()) {
            boolean set = true;
            // ImageSpans lying wholly inside the marker are removed so setting the same text again
            // does not stack images; a span reaching past the marker sets set to false, and the
            // marker is left as it is.
            for (ImageSpan span : spannable.getSpans(matcher.start(),matcher.end(), ImageSpan.class))
                if (spannable.getSpanStart(span) >= matcher.start()
                        && spannable.getSpanEnd(span) <= matcher.end())
                    spannable.removeSpan(span);
                else {
                    set = false;
                    break;
                }


            String resName = spannable.subSequence(matcher.start(1),matcher.end(1)).toString().trim();
            // getIdentifier returns 0 when no drawable has this name; that marker stays as text.
            int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());

            if (set && id != 0){
                hasChanges = true;
                spannable.setSpan(new ImageSpan(context, id ),
                        matcher.start(),
                        matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }


        return hasChanges;
    }

    private static Spannable getTextWithImages(Context context, CharSequence text) {
        Spannable spannable = spannableFactory.newSpannable(text);
        addImages(context, spannable);

        return spannable;
    }
}
