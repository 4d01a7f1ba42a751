/*
 * An index into one of these arrays selects the matching attribute id, so reordering or editing
 * entries changes what each index means to every reader.
 */
package app.core;

// Styleable attribute id arrays
public final class ThemeAttrIds {
    public static final int[] navAttrs = {2130969319, 2130969320, 2130969321, 2130969322, 2130969323};
    public static final int[] iconAttrs = {2130968656};
    public static final int[] tintAttrs = {2130969121};
    public static final int[] badgeAttrs = {2130969259, 2130969260, 2130969261, 2130969262, 2130969263};
    public static final int[] shapeAttrs = {2130969291};
    public static final int[] fontAttrs = {2130969465};
    public static final int[] textAttrs = {2130969494};
}
