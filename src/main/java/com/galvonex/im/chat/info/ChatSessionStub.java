/*
 * An empty class with no fields or methods.
 */
package com.galvonex.im.chat.info;

public class ChatSessionStub {
}
