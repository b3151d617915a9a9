/*
 * Describes one table column: name, optional constraint, SQLite storage type and optional extra
 * SQL text. TableSchema reads these to emit CREATE TABLE and ALTER TABLE statements.
 */
package com.melvenix.android.emoji.db;

public class ColumnDef {
    public enum ColumnConstraint {
        /**
         * Each constant carries its SQL keyword text; FOREIGN_KEY and PRIMARY_KEY map to spaced
         * two-word forms.
         */
        UNIQUE("UNIQUE"),
        NOT("NOT"),
        NULL("NULL"),
        CHECK("CHECK"),
        FOREIGN_KEY("FOREIGN KEY"),
        PRIMARY_KEY("PRIMARY KEY");

        private String value;
        ColumnConstraint(String v) {
            value = v;
        }

        /**
         * getSQL appends this value, so the DDL gets "PRIMARY KEY" rather than the constant name.
         */
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Each constant's name() is written into the DDL as the column type.
     */
    public enum  ColumnType {
        NULL,
        INTEGER,
        REAL,
        TEXT,
        BLOB
    }

    /**
     * Extra SQL appended after type and constraint in getSQL; when null, nothing is appended.
     */
    private String mExtra;
    private String name;
    private ColumnConstraint constraint;
    private ColumnType type;

    /**
     * The constraint may be null; TableSchema's name-and-type addColumn overloads always pass
     * null.
     */
    public ColumnDef(String name, ColumnConstraint constraint, ColumnType type) {
        this.name = name;
        this.constraint = constraint;
        this.type = type;
    }

    public ColumnDef(String name, ColumnConstraint constraint, ColumnType type, String extra) {
        this.name = name;
        this.constraint = constraint;
        this.type = type;
        mExtra = extra;
    }

    public String getExtra() {
        return mExtra;
    }

    public String getName() {
        return name;
    }

    public ColumnConstraint getConstraint() {
        return constraint;
    }

    public ColumnType getType() {
        return type;
    }
}
