/*
 * Holds shared numeric and character constants, and tests whether a message is non-empty and
 * starts with the server special character.
 */
package com.garmeza.mobilauto;

public class Defaults {

    public static final boolean DEFAULT_SOFT_HIDE_UNPRESSED_POPUP_ITEM = true;
    public static final int DEFAULT_SOFT_POPUP_WIDTH_PERCENT = 99;
    public static final int DEFAULT_TREE_PLUS_MINUS_SIGN_OFFSET = 2;
    public static final int DANGER_KEY_PRESS_INTERVAL = 2000;
    public static final int MOBILE_SERVER_MSG_LENGTH = 10;
    public static final int MUSIC_PLAYER_FLASH_BACKLIGHT_ = 3000;

    public static final char SERVER_SPECIAL_CHAR = '#';

    public static boolean isMessageSpecial(String message) {
        // The emptiness check runs first, so charAt(0) is reached only for text the helper treats
        // as non-empty.
        return (!Utilities.isStringEmpty(message, false) && message.charAt(0) == Defaults.SERVER_SPECIAL_CHAR);
    }

}
