/*
 * Defines a fixed set of ad slot constants, each a shared instance holding an integer code from 1
 * to 16. valueOf maps a code back to its shared constant, and toString prints the code, so a slot
 * can be stored or passed as a number and turned back into a constant.
 */
package com.tallatix.ad.enums;

public class ADSlot {
    public static final ADSlot APPLY_RESULT_INTERSTITIAL = new ADSlot(1);
    public static final ADSlot LIST_NATIVED = new ADSlot(2);
    public static final ADSlot APPLY_RESULT_BANNER1 = new ADSlot(3);
    public static final ADSlot ALBUM_BANNER = new ADSlot(4);
    public static final ADSlot APPLY_RESULT_BANNER2 = new ADSlot(5);
    public static final ADSlot SAVE_MREC = new ADSlot(6);
    public static final ADSlot LOADING_NATIVE = new ADSlot(7);
    public static final ADSlot EDIT_EXIT_BANNER = new ADSlot(8);
    public static final ADSlot APPLY_RESULT_EXIT_INTERSTITIAL = new ADSlot(9);
    public static final ADSlot SAVE_EXIT_INTERSTITIAL = new ADSlot(10);
    public static final ADSlot LIST_NATIVED2 = new ADSlot(11);
    public static final ADSlot LIST_NATIVED3 = new ADSlot(12);
    public static final ADSlot LIST_NATIVED4 = new ADSlot(13);
    public static final ADSlot ALBUM_TOP_NATIVED = new ADSlot(14);
    public static final ADSlot ALBUM_APPLY_INTERSTITIAL = new ADSlot(15);
    public static final ADSlot SPLASH_NATIVE = new ADSlot(16);
    /**
     * Integer code of the slot; valueOf, value() and toString all read it.
     */
    public int value;

    public ADSlot(int value) {
        this.value = value;
    }

    /**
     * Returns the existing static constant for codes 1 through 16 rather than a new object, and
     * null for any other code. For example, valueOf(16) gives SPLASH_NATIVE and valueOf(0) or
     * valueOf(17) gives null, so callers must check the result before use.
     */
    public static ADSlot valueOf(int value) {
        switch (value) {
            case 1:
                return APPLY_RESULT_INTERSTITIAL;
            case 2:
                return LIST_NATIVED;
            case 3:
                return APPLY_RESULT_BANNER1;
            case 4:
                return ALBUM_BANNER;
            case 5:
                return APPLY_RESULT_BANNER2;
            case 6:
                return SAVE_MREC;
            case 7:
                return LOADING_NATIVE;
            case 8:
                return EDIT_EXIT_BANNER;
            case 9:
                return APPLY_RESULT_EXIT_INTERSTITIAL;
            case 10:
                return SAVE_EXIT_INTERSTITIAL;
            case 11:
                return LIST_NATIVED2;
            case 12:
                return LIST_NATIVED3;
            case 13:
                return LIST_NATIVED4;
            case 14:
                return ALBUM_TOP_NATIVED;
            case 15:
                return ALBUM_APPLY_INTERSTITIAL;
            case 16:
                return SPLASH_NATIVE;
            // Codes outside 1 to 16 have no slot.
            default:
                return null;
        }
    }

    public int value() {
        return this.value;
    }

    @Override
    public String toString() {
        // Renders only the code as decimal text, so SAVE_MREC prints "6".
        return value + "";
    }
}
