package com.ralrinix.scoreendpoint.model;

/**
 * Model definition for Score.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted for HTTP resource Score via a JSON "raw representation", and as a Java object via a
 * "structured representation". </p>
 */
@SuppressWarnings("javadoc")
public final class Score extends com.google.api.client.json.GenericJson implements java.io.Serializable {

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private String accountName;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private Integer levelDifficulty;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private Integer maxDifficulty;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.json.JsonString
    @com.google.api.client.util.Key
    private Long pilotLevel;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private String pilotName;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.json.JsonString
    @com.google.api.client.util.Key
    private Long pointsThisLevel;

    /**
     * @return value or {@code null} for none
     */
    public String getAccountName() {
        // Every field may be null, because it may be absent from the received JSON.
        return accountName;
    }

    /**
     * @param accountName accountName or {@code null} for none
     */
    public Score setAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public Integer getLevelDifficulty() {
        // levelDifficulty and maxDifficulty are plain JSON numbers. pilotLevel and pointsThisLevel
        // are quoted strings.
        return levelDifficulty;
    }

    /**
     * @param levelDifficulty levelDifficulty or {@code null} for none
     */
    public Score setLevelDifficulty(Integer levelDifficulty) {
        this.levelDifficulty = levelDifficulty;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public Integer getMaxDifficulty() {
        return maxDifficulty;
    }

    /**
     * @param maxDifficulty maxDifficulty or {@code null} for none
     */
    public Score setMaxDifficulty(Integer maxDifficulty) {
        this.maxDifficulty = maxDifficulty;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public Long getPilotLevel() {
        // @JsonString makes this Long travel as text, so level 12 is sent as "12".
        return pilotLevel;
    }

    /**
     * @param pilotLevel pilotLevel or {@code null} for none
     */
    public Score setPilotLevel(Long pilotLevel) {
        this.pilotLevel = pilotLevel;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public String getPilotName() {
        return pilotName;
    }

    /**
     * @param pilotName pilotName or {@code null} for none
     */
    public Score setPilotName(String pilotName) {
        this.pilotName = pilotName;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public Long getPointsThisLevel() {
        // Sent as a JSON string like pilotLevel, so 1500 points appear as "1500".
        return pointsThisLevel;
    }

    /**
     * @param pointsThisLevel pointsThisLevel or {@code null} for none
     */
    public Score setPointsThisLevel(Long pointsThisLevel) {
        this.pointsThisLevel = pointsThisLevel;
        // Setters return this for chaining, e.g. new
        // Score().setPilotName(name).setPointsThisLevel(1500L).
        return this;
    }

    /**
     * Narrows the return type; keys without a declared field are stored by GenericJson.
     */
    @Override
    public Score set(String fieldName, Object value) {
        return (Score) super.set(fieldName, value);
    }

    /**
     * Cast relies on super.clone keeping the runtime class.
     */
    @Override
    public Score clone() {
        return (Score) super.clone();
    }

}
