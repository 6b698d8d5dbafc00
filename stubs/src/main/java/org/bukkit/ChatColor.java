/* Stand-in for the Bukkit API (written for DeathCounter's tests and console; not Bukkit's code). */
package org.bukkit;

public enum ChatColor {
    DARK_GRAY('8'), GRAY('7'), RED('c'), WHITE('f'), RESET('r');

    public static final char COLOR_CHAR = '\u00A7';

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return new String(new char[] {COLOR_CHAR, code});
    }

    /** Turns altChar followed by a colour or format code (0-9, a-f, k-o, r) into a section-sign code. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        return text.replaceAll("(?i)" + java.util.regex.Pattern.quote(String.valueOf(altChar)) + "([0-9a-fk-or])", COLOR_CHAR + "$1");
    }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)" + COLOR_CHAR + "[0-9a-fk-orx]", "");
    }
}
