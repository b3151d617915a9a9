/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.hpplay.link;

class PlaceholderHolder {
}
