package com.melvenix.android.model;

/**
 * Posted by a "jointoforward" deep link: the open chat joins the forward flow.
 */
public class JoinToForwardEvent {
}
