package com.welrirex.imagechoose.util;

/**
 * Where an image comes from, told by its URI scheme ("drawable://123" is drawable resource 123).
 */
public class ImageUri {

    public enum Kind {
        HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"), DRAWABLE("drawable"), UNKNOWN("");

        private final String scheme;
        private final String prefix;

        Kind(String scheme) {
            this.scheme = scheme;
            this.prefix = scheme + "://";
        }

        public String wrap(String path) {
            return prefix + path;
        }

        /** The URI without this kind's prefix. */
        public String crop(String uri) {
            if (!belongsTo(uri)) {
                throw new IllegalArgumentException(uri + " is not a " + scheme + " URI");
            }
            return uri.substring(prefix.length());
        }

        private boolean belongsTo(String uri) {
            return uri != null && uri.toLowerCase().startsWith(prefix);
        }

        public static Kind ofUri(String uri) {
            for (Kind kind : values()) {
                if (kind != UNKNOWN && kind.belongsTo(uri)) {
                    return kind;
                }
            }
            return UNKNOWN;
        }
    }
}
