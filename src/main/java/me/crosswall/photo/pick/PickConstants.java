package me.crosswall.photo.pick;

/**
 * Pick modes are plain ints, and only the single mode is defined here.
 */
public class PickConstants {
    /** One photo at a time: a tap selects it, a second tap on it clears it. */
    public static final int singleMode = 0;
}
