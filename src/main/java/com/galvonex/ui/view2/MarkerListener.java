/*
 * Declares no methods, so any class can implement it as a type marker.
 */
package com.galvonex.ui.view2;

public interface MarkerListener {
}
