/*
 * ORMLite entity for the "say" table: one row per say, with a generated id, the identifier, a
 * timestamp, a uuid and an optional link to a Diagnostics row. The link is stored as the
 * Diagnostics id, and foreignAutoRefresh makes ORMLite load the full Diagnostics whenever a Say is
 * read.
 */
package io.chirp.sdk.boundary.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A recorded say, waiting for the analytics upload; its Diagnostics are read with it.
 */
@DatabaseTable(tableName = "say")
public class Say {

    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private String identifier;
    @DatabaseField
    private long timestamp;
    @DatabaseField
    private String uuid;
    @DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = true)
    private Diagnostics diagnostics;

    /**
     * ORMLite needs this no-argument constructor to build the rows it reads.
     */
    public Say() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Diagnostics getDiagnostics() {
        return diagnostics;
    }

    public void setDiagnostics(Diagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }
}
