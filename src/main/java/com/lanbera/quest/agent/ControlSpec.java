/*
 * Holds layout and appearance settings for one control, filled either from properties keyed by a
 * name prefix or from one semicolon-separated string. Any setting that is absent keeps its
 * default. For numbers and codes that is -1, for label, colors and font it is null, and the three
 * flags start as false, true and true. Both loaders skip numeric text that does not parse and keep
 * the default instead.
 */
package com.lanbera.quest.agent;

import com.lanbera.util.PropertySource;

import java.awt.Color;
import java.awt.Font;
import java.util.StringTokenizer;
import java.util.Vector;

class ControlSpec {

    String label;
    /**
     * -1 means the value was not given. Both loaders leave it there when the key or field is
     * missing or is not a whole number, and the same holds for height, left, top and fontSize.
     */
    int width = -1;
    int height = -1;
    int left = -1;
    int top = -1;
    Color color;
    Color bgColor;
    int align = -1;
    int titleAlign = -1;
    /**
     * 1 for numeric, 0 for any other given type, and -1 when the key is absent.
     */
    int type = -1;
    int fontSize = -1;
    /**
     * Holds a java.awt.Font style constant, or -1 when no style was given.
     */
    int fontStyle = -1;
    Font font;
    boolean selected = false;
    boolean enabled = true;
    boolean visible = true;

    /**
     * Reads keys built from the prefix, so the name "ok" reads "ok.label", "ok.width", "ok.x" and
     * so on, and each key that is absent leaves its field at the default.
     */
    static ControlSpec loadFromProperties(String name, PropertySource properties) {
        ControlSpec spec = new ControlSpec();
        String label = properties.getProperty(name + ".label");
        // ".desc" is read only when ".label" is absent. If both are missing, the label stays null.
        if (label == null) label = properties.getProperty(name + ".desc");
        spec.label = label;
        String width = properties.getProperty(name + ".width");
        if (width != null) {
            try {
                // Text such as "12px" throws here and the exception is swallowed, so width stays
                // -1.
                spec.width = Integer.parseInt(width);
            } catch (NumberFormatException nfe) {
            }
        }
        String height = properties.getProperty(name + ".height");
        if (height != null) {
            try {
                spec.height = Integer.parseInt(height);
            } catch (NumberFormatException nfe) {
            }
        }
        String left = properties.getProperty(name + ".x");
        if (left != null) {
            try {
                spec.left = Integer.parseInt(left);
            } catch (NumberFormatException nfe) {
            }
        }
        String top = properties.getProperty(name + ".y");
        if (top != null) {
            try {
                spec.top = Integer.parseInt(top);
            } catch (NumberFormatException nfe) {
            }
        }
        String color = properties.getProperty(name + ".color");
        if (color != null) {
            spec.color = ColorParser.parseColor(color);
        }
        String bgColor = properties.getProperty(name + ".bgcolor");
        if (bgColor != null) {
            spec.bgColor = ColorParser.parseColor(bgColor);
        }
        // alignment codes: 1 = left, 2 = center, 3 = right
        String align = properties.getProperty(name + ".align");
        if (align != null) {
            // Matching is case-insensitive. Any other value, including "left" or a misspelling,
            // becomes 1.
            if (align.equalsIgnoreCase("center")) {
                spec.align = 2;
            } else if (align.equalsIgnoreCase("right")) {
                spec.align = 3;
            } else {
                spec.align = 1;
            }
        }
        String titleAlign = properties.getProperty(name + ".title_align");
        if (titleAlign != null) {
            if (titleAlign.equalsIgnoreCase("center")) {
                spec.titleAlign = 2;
            } else if (titleAlign.equalsIgnoreCase("right")) {
                spec.titleAlign = 3;
            } else {
                spec.titleAlign = 1;
            }
        }
        // type codes: 1 = numeric, 0 = anything else
        String type = properties.getProperty(name + ".type");
        if (type != null) {
            if (type.equalsIgnoreCase("numeric")) {
                spec.type = 1;
            } else {
                spec.type = 0;
            }
        }
        String fontSize = properties.getProperty(name + ".fontsize");
        if (fontSize != null) {
            try {
                spec.fontSize = Integer.parseInt(fontSize);
            } catch (NumberFormatException nfe) {
            }
        }
        String fontStyle = properties.getProperty(name + ".fontstyle");
        if (fontStyle != null) {
            // Values other than bold or italic fall back to PLAIN, so bold italic cannot be
            // expressed.
            if (fontStyle.equalsIgnoreCase("bold")) {
                spec.fontStyle = Font.BOLD;
            } else if (fontStyle.equalsIgnoreCase("italic")) {
                spec.fontStyle = Font.ITALIC;
            } else {
                spec.fontStyle = Font.PLAIN;
            }
        }
        String font = properties.getProperty(name + ".font");
        if (font != null) {
            // The font is always built plain at size 12. The separately read fontSize and
            // fontStyle are not applied to it here.
            spec.font = new Font(font, Font.PLAIN, 12);
        }
        String selected = properties.getProperty(name + ".selected");
        // Only the exact lowercase "true" selects, so "TRUE" is ignored, unlike the
        // case-insensitive align and type.
        if ((selected != null) && selected.equals("true")) {
            spec.selected = true;
        }
        String enabled = properties.getProperty(name + ".enabled");
        // Only the exact text "false" changes the flag. Any other value keeps it true, and the
        // same holds for visible below.
        if ((enabled != null) && enabled.equals("false")) {
            spec.enabled = false;
        }
        String visible = properties.getProperty(name + ".visible");
        if ((visible != null) && visible.equals("false")) {
            spec.visible = false;
        }
        return spec;
    }

    /**
     * Fields come in the order x;y;width;height;font;fontsize;color;bgcolor;label. For example
     * "10;20;;;Serif;14;;;OK;" sets left 10, top 20, font Serif, fontSize 14 and label OK, and
     * keeps the defaults for the empty fields.
     */
    static ControlSpec parseSpec(String serializedText) {
        // An empty string still returns a spec holding only defaults.
        if (serializedText == null) return null;
        Vector v = new Vector();
        // Delimiters come back as tokens, so each ';' closes one field. A last field without a
        // trailing ';' is never stored: "10;20" sets left only.
        StringTokenizer st = new StringTokenizer(serializedText, ";", true);
        ControlSpec spec = new ControlSpec();
        String s = "";
        int fieldNr = 0;
        while (st.hasMoreTokens()) {
            String nextToken = st.nextToken();
            if (nextToken.equals(";")) {
                // fieldNr counts the ';' seen, so it is the 1-based position of the field just
                // closed. Fields after the ninth are ignored, and a label cannot contain ';'.
                fieldNr++;
                // Two ';' in a row leave s empty, so that field keeps its default.
                if (s.length() > 0) {
                    switch (fieldNr) {
                        case 1:
                            try {
                                spec.left = Integer.parseInt(s);
                            } catch (NumberFormatException nfe) {
                            }
                            break;
                        case 2:
                            try {
                                spec.top = Integer.parseInt(s);
                            } catch (NumberFormatException nfe) {
                            }
                            break;
                        case 3:
                            try {
                                spec.width = Integer.parseInt(s);
                            } catch (NumberFormatException nfe) {
                            }
                            break;
                        case 4:
                            try {
                                spec.height = Integer.parseInt(s);
                            } catch (NumberFormatException nfe) {
                            }
                            break;
                        case 5:
                            spec.font = new Font(s, Font.PLAIN, 12);
                            break;
                        case 6:
                            try {
                                spec.fontSize = Integer.parseInt(s);
                            } catch (NumberFormatException nfe) {
                            }
                            break;
                        case 7:
                            spec.color = ColorParser.parseColor(s);
                            break;
                        case 8:
                            spec.bgColor = ColorParser.parseColor(s);
                            break;
                        case 9:
                            spec.label = s;
                            break;
                    }
                }
                // Reset so that an empty field after a value does not store that value again under
                // the next number.
                s = "";
            } else {
                s = nextToken;
            }
        }
        return spec;
    }
}
