/*
 * Lists the twelve interests the app offers, each with the label shown on screen; declaration
 * order decides which drawable InterestStation pairs with each default entry.
 */
package com.dalsafen.social_fever.UserInterest;

public enum InterestEnum {

    ANIMALCARE("Furry Friend"),
    BICYLERIDER("Bicycle Riding"),
    COOKING("Cooking"),
    DANCING("Dancing"),
    GARDENING("Gardening"),
    GYMING("Gyming"),
    MUSIC("Music"),
    PAINTING("Painting"),
    SWIMMING("Swimming"),
    READING("Reading"),
    RUNNING("Running"),
    YOGA("Yoga");

    private final String displayName;

    InterestEnum(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

}
