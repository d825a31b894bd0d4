package com.garsadex.sdk.randcodeui.view;

/**
 * 随机码界面
 */
public class GarsadexRandCodeLayout {

    /**
     * 随机码中的一位
     */
    public static class RandCodeItem {
        /**
         * Stored as given. No range is checked, so any int is kept, negatives included.
         */
        private final int number;

        public RandCodeItem(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }
    }
}
