package com.melvenix.android.base;

/**
 * A screen's view in the MVP pairs of the base package; P is the presenter that drives it.
 */
public interface BaseView<P> {
}
