/*
 * Value type for a chirp as the API returns it, with data null when there is no payload. The data
 * is compared as text, so the same JSON with another key order or spacing makes two ChirpData
 * unequal.
 */
package io.chirp.sdk.entity;

/**
 * A chirp's identifier and its JSON payload as text.
 */
public class ChirpData {

    private final String identifier;
    private final String data;

    public ChirpData(String identifier) {
        this(identifier, null);
    }

    public ChirpData(String identifier, String data) {
        this.identifier = identifier;
        this.data = data;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChirpData that = (ChirpData) o;

        // Either field may be null, and null equals only null.
        if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null)
            return false;
        return data != null ? data.equals(that.data) : that.data == null;
    }

    @Override
    public int hashCode() {
        // A null identifier with null data hashes to 0.
        int result = identifier != null ? identifier.hashCode() : 0;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }
}
