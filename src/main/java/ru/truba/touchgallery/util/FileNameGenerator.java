package ru.truba.touchgallery.util;

/**
 * Maps a source string to a file name, for example a cache key.
 */
public interface FileNameGenerator {

    public String generateName(String source);

}
