// Stand-in for the text-art library (com.km.textartlib): the names of the extras its screen takes.
package com.km.textartlib;

public class TextArtExtras {
    public static final String EXTRA_SHOW_COLORS = "show_colors";
    public static final String EXTRA_BACK_BUTTON_ICON = "back_button_icon";
    public static final String EXTRA_DONE_BUTTON_ICON = "done_button_icon";
    public static final String EXTRA_SHOW_FONTS = "show_fonts";
    public static final String KEY_TEXT_ART_INDEX = "text_art_index";
    public static final String KEY_RETURN_IMAGE = "return_image";
}
