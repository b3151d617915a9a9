/*
 * Maps a url to a file name string; each implementation picks its own scheme.
 */
package com.welrirex.imagechoose.naming;

public interface FileNameGenerator {
	public String generate(String url);
}
