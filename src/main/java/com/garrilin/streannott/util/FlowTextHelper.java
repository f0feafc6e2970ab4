package com.garrilin.streannott.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Lets a text flow around an image placed at its top left: the lines beside the image are
 * indented by the image's width plus a margin, the lines below use the full width.
 */
public class FlowTextHelper {

    public static void tryFlowText(String text, ImageView image, TextView textView, int marginPx) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        float lineHeight = textView.getPaint().getFontSpacing();
        if (imageWidth == 0 || imageHeight == 0 || lineHeight <= 0) {
            // not laid out yet: plain text
            textView.setText(text);
            return;
        }
        int lines = (int) Math.ceil(imageHeight / lineHeight);
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new FlowMarginSpan(lines, imageWidth + marginPx), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    /**
     * Indents the first lines of a paragraph.
     */
    private static class FlowMarginSpan implements LeadingMarginSpan.LeadingMarginSpan2 {
        private final int lines;
        private final int margin;

        FlowMarginSpan(int lines, int margin) {
            this.lines = lines;
            this.margin = margin;
        }

        @Override
        public int getLeadingMarginLineCount() {
            return lines;
        }

        @Override
        public int getLeadingMargin(boolean first) {
            return first ? margin : 0;
        }

        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                      CharSequence text, int start, int end, boolean first, Layout layout) {
        }
    }
}
