/*
 * Maps the two FontTypeID options, TUTORIAL and NORMALAPP, to the fixed codes 1 and 2, which
 * getCategoryCode returns.
 */
package com.dalsafen.social_fever.Constant;

public class EnumClass {


    public enum FontTypeID {
        TUTORIAL(1),
        NORMALAPP(2);
        private final int OptionNumber;

        private FontTypeID(int optionNumber) {
            OptionNumber = optionNumber;
        }

        public int getCategoryCode() {
            return OptionNumber;
        }
    }
}
