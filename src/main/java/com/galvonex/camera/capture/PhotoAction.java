/*
 * Three plain constants, none, phone_edit and send, with no fields or behaviour attached.
 */
package com.galvonex.camera.capture;

public enum PhotoAction {
    none, phone_edit, send
}
