package com.lanbera.quest.agent;

import java.awt.Color;

/**
 * Parses the colors of the applet parameters: six hexadecimal digits, with or without a leading
 * '#', as in "#FF8000".
 */
class ColorParser {

    /**
     * Returns null when the text is not such a color.
     */
    static Color parseColor(String text) {
        String hex = text.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        if (!hex.matches("[0-9A-Fa-f]{6}")) return null;
        return new Color(Integer.parseInt(hex, 16));
    }
}
