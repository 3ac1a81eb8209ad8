package com.ralrinix.scoreendpoint.model;

/**
 * Model definition for Rank.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted for HTTP resource Rank via a JSON "raw representation", and as a Java object via a
 * "structured representation". </p>
 */
@SuppressWarnings("javadoc")
public final class Rank extends com.google.api.client.json.GenericJson {

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.json.JsonString
    @com.google.api.client.util.Key
    private Long maxRank;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.json.JsonString
    @com.google.api.client.util.Key
    private Long rank;

    /**
     * @return value or {@code null} for none
     */
    public Long getMaxRank() {
        // Because of @JsonString, both Long fields travel as JSON strings, so 42 is written as
        // "42" and read back into a Long.
        return maxRank;
    }

    /**
     * @param maxRank maxRank or {@code null} for none
     */
    public Rank setMaxRank(Long maxRank) {
        this.maxRank = maxRank;
        // Returning this allows chained setters, e.g. new Rank().setRank(3L).setMaxRank(10L).
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public Long getRank() {
        return rank;
    }

    /**
     * @param rank rank or {@code null} for none
     */
    public Rank setRank(Long rank) {
        this.rank = rank;
        return this;
    }

    /**
     * Narrows the return type so chained calls keep the Rank type.
     */
    @Override
    public Rank set(String fieldName, Object value) {
        return (Rank) super.set(fieldName, value);
    }

    /**
     * Cast relies on super.clone keeping the runtime class.
     */
    @Override
    public Rank clone() {
        return (Rank) super.clone();
    }

}
