package com.ralrinix.scoreendpoint.model;

/**
 * Model definition for CollectionResponseScore.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted for HTTP resource CollectionResponseScore via a JSON "raw representation", and as a Java
 * object via a "structured representation". </p>
 */
@SuppressWarnings("javadoc")
public final class CollectionResponseScore extends com.google.api.client.json.GenericJson {

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private java.util.List<Score> items;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private String nextPageToken;

    /**
     * @return value or {@code null} for none
     */
    public java.util.List<Score> getItems() {
        // Null means the field was absent from the JSON, so callers must handle both null and an
        // empty list.
        return items;
    }

    /**
     * @param items items or {@code null} for none
     */
    public CollectionResponseScore setItems(java.util.List<Score> items) {
        this.items = items;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public String getNextPageToken() {
        // Null means the response carried no further page token.
        return nextPageToken;
    }

    /**
     * @param nextPageToken nextPageToken or {@code null} for none
     */
    public CollectionResponseScore setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
        return this;
    }

    /**
     * Narrows the return type so chained calls stay typed as CollectionResponseScore; JSON keys
     * without a declared field are kept by GenericJson through this call.
     */
    @Override
    public CollectionResponseScore set(String fieldName, Object value) {
        return (CollectionResponseScore) super.set(fieldName, value);
    }

    /**
     * Cast relies on super.clone keeping the runtime class.
     */
    @Override
    public CollectionResponseScore clone() {
        return (CollectionResponseScore) super.clone();
    }

}
