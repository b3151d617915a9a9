package com.melvenix.android.model;

/**
 * Posted after a contact list changed (a follow or an edit), so that open contact lists reload.
 */
public class ReloadEvent {
}
