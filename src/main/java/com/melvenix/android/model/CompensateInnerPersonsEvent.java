package com.melvenix.android.model;

/**
 * Posted when the persons missing from the local organisation data have been fetched and saved,
 * so that the organisation screen redraws with them.
 */
public class CompensateInnerPersonsEvent {
}
