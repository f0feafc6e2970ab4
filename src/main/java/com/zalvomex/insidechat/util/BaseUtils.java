/*
 * Static helpers that share no state beyond a fixed colour palette. switchMessages and
 * sortMessages each return a new list and leave the argument untouched. createTextDrawable builds
 * a self-drawing round avatar from a name. getChatUrl reads the server base address from a string
 * resource, and the chat tasks append their paths to it.
 */
package com.zalvomex.insidechat.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import com.zalvomex.insidechat.R;
import com.zalvomex.insidechat.model.Message;
import com.zalvomex.insidechat.model.SNSMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Small helpers of the inside chat: keyboard, message ordering, initials avatars and the chat
 * server address.
 */
public class BaseUtils {

    private static final int[] AVATAR_COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFFFB8C00, 0xFF00897B};

    public static void hideKeyboard(Context context, View view) {
        // A null view has no window token, so there is nothing to hide.
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A page comes oldest first; this gives it newest first, so adding each message at the top
     * keeps the list in date order.
     */
    public static List<Message> switchMessages(List<Message> messages) {
        // Reverses a copy, so the caller's list keeps its order: a page [a, b, c] comes back as
        // [c, b, a].
        List<Message> res = new ArrayList<>(messages);
        Collections.reverse(res);
        return res;
    }

    /**
     * Oldest first, by date.
     */
    public static List<SNSMessage> sortMessages(List<SNSMessage> messages) {
        // Sorts a copy; Collections.sort is stable, so messages with equal dates keep their input
        // order.
        List<SNSMessage> res = new ArrayList<>(messages);
        Collections.sort(res, new Comparator<SNSMessage>() {
            @Override
            public int compare(SNSMessage a, SNSMessage b) {
                return Long.compare(a.getDate(), b.getDate());
            }
        });
        return res;
    }

    /**
     * A round avatar with the initials of the name, coloured by the name.
     */
    public static Drawable createTextDrawable(String name) {
        String initials = "";
        if (!TextUtils.isEmpty(name)) {
            // Takes the first letter of at most the first two words after trimming: "ana maría
            // lópez" gives "AM", "  bob " gives "B", and a null, empty or all-space name gives no
            // text.
            for (String part : name.trim().split("\\s+")) {
                if (!part.isEmpty() && initials.length() < 2) {
                    initials += Character.toUpperCase(part.charAt(0));
                }
            }
        }
        final String text = initials;
        // A null name uses the first colour; otherwise the hash modulo 6 picks an entry, so equal
        // names always get the same colour.
        final int color = AVATAR_COLORS[Math.abs(name == null ? 0 : name.hashCode()) % AVATAR_COLORS.length];
        return new Drawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(@NonNull Canvas canvas) {
                Rect b = getBounds();
                paint.setColor(color);
                // The radius is half the shorter side, so the circle fits inside non-square
                // bounds.
                canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, paint);
                paint.setColor(Color.WHITE);
                // Text height is 40% of the shorter side: 38.4 px at the 96 px intrinsic size.
                paint.setTextSize(Math.min(b.width(), b.height()) * 0.4f);
                paint.setTextAlign(Paint.Align.CENTER);
                // ascent is negative and descent positive, so subtracting their half-sum moves the
                // baseline down to centre the glyphs: with ascent -30 and descent 8, the baseline
                // sits 11 px below the centre.
                canvas.drawText(text, b.exactCenterX(), b.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                // Translucent because the corners outside the circle stay transparent.
                return PixelFormat.TRANSLUCENT;
            }

            @Override
            public int getIntrinsicWidth() {
                return 96;
            }

            @Override
            public int getIntrinsicHeight() {
                return 96;
            }
        };
    }

    /**
     * Base address of the inside-chat server (a string setting), ending with "/".
     */
    public static String getChatUrl(Context context) {
        return context.getString(R.string.inside_chat_base_url);
    }
}
