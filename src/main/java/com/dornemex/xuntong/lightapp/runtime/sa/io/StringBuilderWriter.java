package com.dornemex.xuntong.lightapp.runtime.sa.io;

import java.io.Serializable;
import java.io.Writer;

/**
 * {@link Writer} implementation that outputs to a {@link StringBuilder}.
 */
public class StringBuilderWriter extends Writer implements Serializable {

    /**
     * All writes land here, so callers of getBuilder see every character written, and close never
     * clears it.
     */
    private final StringBuilder builder;

    /**
     * Construct a new {@link StringBuilder} instance with a default
     * capacity.
     */
    public StringBuilderWriter() {
        builder = new StringBuilder();
    }

    /**
     * Construct a new {@link StringBuilder} instance with the specified
     * capacity.
     * 
     * @param capacity The initial capacity of the underlying {@link StringBuilder}
     */
    public StringBuilderWriter(int capacity) {
        builder = new StringBuilder(capacity);
    }

    /**
     * Construct a new instance with the specified {@link StringBuilder}.
     *
     * @param builder The String builder. If null, a new one is created.
     */
    public StringBuilderWriter(StringBuilder builder) {
        // A null argument falls back to a fresh builder, so builder is never null and no write
        // method has to check it.
        this.builder = (builder != null ? builder : new StringBuilder());
    }

    // --------------------------------------------------------------- Writer methods

    /**
     * Append a single character to this Writer.
     *
     * @param value The character to append
     * @return This writer instance
     */
    @Override
    public Writer append(char value) {
        builder.append(value);
        return this;
    }

    /**
     * Append a character sequence to this Writer.
     *
     * @param value The character sequence to append
     * @return This writer instance
     */
    @Override
    public Writer append(CharSequence value) {
        builder.append(value);
        return this;
    }

    /**
     * Append a portion of a character sequence to the {@link StringBuilder}.
     *
     * @param value The character sequence to append
     * @param start The index of the first character
     * @param end The index of the last character + 1
     * @return This writer instance
     */
    @Override
    public Writer append(CharSequence value, int start, int end) {
        // Unlike Writer's default, end is exclusive: start 2, end 5 appends three characters.
        builder.append(value, start, end);
        return this;
    }

    /**
     * Closing this writer has no effect.
     */
    @Override
    public void close() {
    }

    /**
     * Flushing this writer has no effect.
     */
    @Override
    public void flush() {
    }


    /**
     * Write a String to the {@link StringBuilder}.
     * 
     * @param value The value to write
     */
    @Override
    public void write(String value) {
        // A null string is silently skipped rather than appending "null" or throwing, unlike
        // append(CharSequence), which appends "null".
        if (value != null) {
            builder.append(value);
        }
    }


    /**
     * Write a portion of a character array to the {@link StringBuilder}.
     * 
     * @param value The value to write
     * @param offset The index of the first character
     * @param length The number of characters to write
     */
    @Override
    public void write(char[] value, int offset, int length) {
        // A null array is ignored; a bad offset or length still throws from StringBuilder.
        if (value != null) {
            builder.append(value, offset, length);
        }
    }

    // ----------------------------------------------------------- StringBuilderWriter methods


    /**
     * Return the underlying builder.
     *
     * @return The underlying builder
     */
    public StringBuilder getBuilder() {
        return builder;
    }


    /**
     * Returns {@link StringBuilder#toString()}.
     * @return The contents of the String builder.
     */
    @Override
    public String toString() {
        // Returns a snapshot; later writes do not change a string already returned.
        return builder.toString();
    }
}
