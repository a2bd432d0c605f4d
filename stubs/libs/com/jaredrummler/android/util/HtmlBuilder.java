/*
 * Stand-in for HtmlBuilder (com.jaredrummler.android.util), which no registry serves. Written from its caller
 * (CqpcMainFragment).
 */
package com.jaredrummler.android.util;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Builds an HTML text piece by piece and turns it into a Spanned.
 */
public class HtmlBuilder {

    private final StringBuilder html = new StringBuilder();

    /**
     * Starts a font element; its text() adds it to this builder.
     */
    public Font font() {
        return new Font();
    }

    /**
     * Adds a line break.
     */
    public HtmlBuilder br() {
        html.append("<br>");
        return this;
    }

    public Spanned build() {
        return Html.fromHtml(html.toString());
    }

    /**
     * A font element, with an optional colour.
     */
    public class Font {

        private String color;

        public Font color(int color) {
            this.color = String.format("#%06X", 0xFFFFFF & color);
            return this;
        }

        /**
         * Adds the element with this (escaped) text to the builder.
         */
        public HtmlBuilder text(String text) {
            html.append(color == null ? "<font>" : "<font color=\"" + color + "\">")
                    .append(TextUtils.htmlEncode(text)).append("</font>");
            return HtmlBuilder.this;
        }
    }
}
