package com.melteVan.ads;

/**
 * Class that will represent a pair of strings.
 *
 */
public class StringPair {
    /**
     * The key defaults to "" while the value defaults to null.
     */
    private String first = "";
    private String second;

    /**
     * Initializes a new instance of a key/value pair data strip
     */
    public StringPair() {

    }

    /**
     * Sets only the value; the key stays "".
     */
    public StringPair(final String secondVal) {
        this.second = secondVal;
    }

    /**
     * Initializes a new instance of a key/value pair data strip
     *
     * @param firstVal  the key of the pair
     * @param secondVal the value of the pair.
     */
    public StringPair(final String firstVal, final String secondVal) {
        this.first = firstVal;
        this.second = secondVal;
    }

    /**
     * Retrieves the value of the pair.
     *
     * @return Strings that holds information about the pair second value.
     */
    public String getSecond() {
        return second;
    }

    /**
     * Retrieves the key of the pair.
     *
     * @return String that holds information about the pair first value.
     */
    public String getFirst() {
        return first;
    }
}
