package com.melvenix.android.model;

/**
 * Closes an open push dialog window.
 */
public class FinishPushDialogEvent {
}
