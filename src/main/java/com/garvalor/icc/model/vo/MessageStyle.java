/*
 * Holds the text styling of one message as strings with fixed defaults and turns them into the
 * value MessageObj writes into the span's style attribute.
 */
package com.garvalor.icc.model.vo;

public class MessageStyle {
    private String font_family = "SIMSUN";

    private String font_style = "normal";

    private String font_size = "12px";

    /**
     * Empty by default, which leaves the text_decoration pair with no value in toString.
     */
    private String text_decoration = "";

    private String font_weight = "normal";
    // 字体颜色
    private String color = "black";

    private String line_height = "100%";

    public String getFont_family() {
        return font_family;
    }

    public void setFont_family(String font_family) {
        this.font_family = font_family;
    }

    public String getFont_style() {
        return font_style;
    }

    public void setFont_style(String font_style) {
        this.font_style = font_style;
    }

    public String getFont_size() {
        return font_size;
    }

    public void setFont_size(String font_size) {
        this.font_size = font_size;
    }

    public String getText_decoration() {
        return text_decoration;
    }

    public void setText_decoration(String text_decoration) {
        this.text_decoration = text_decoration;
    }

    public String getFont_weight() {
        return font_weight;
    }

    public void setFont_weight(String font_weight) {
        this.font_weight = font_weight;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getLine_height() {
        return line_height;
    }

    public void setLine_height(String line_height) {
        this.line_height = line_height;
    }

    /**
     * Pairs are joined with "; " and the last has no separator, so the defaults give
     * "font_family:SIMSUN; font_style:normal; font_size:12px; text_decoration:;
     * font_weight:normal; color:black; line_height:100%". Keys use underscores as in the field
     * names, and values are written unchecked, so a null field prints as "null".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("font_family:" + font_family + "; ");
        sb.append("font_style:" + font_style + "; ");
        sb.append("font_size:" + font_size + "; ");
        sb.append("text_decoration:" + text_decoration + "; ");
        sb.append("font_weight:" + font_weight + "; ");
        sb.append("color:" + color + "; ");
        sb.append("line_height:" + line_height);
        return sb.toString();
    }
}
