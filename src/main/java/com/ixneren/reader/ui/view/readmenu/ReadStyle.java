package com.ixneren.reader.ui.view.readmenu;

/**
 * The reading themes. NONE is only the night button's tag while night mode is on.
 */
public enum ReadStyle {
    CLASSIC("classic"),
    EYESHIELD("eyeshield"),
    NIGHT("night"),
    CLASSICAL("classical"),
    SERENE("serene"),
    FASHION("fashion"),
    PARCHMENT("parchment"),
    NONE("none");

    private final String value;

    ReadStyle(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /** The style with this value; CLASSIC for an unknown one. */
    public static ReadStyle toStyle(String value) {
        for (ReadStyle style : values()) {
            if (style.value.equals(value)) {
                return style;
            }
        }
        return CLASSIC;
    }

    public static boolean isNight(ReadStyle style) {
        return style == NIGHT;
    }
}
