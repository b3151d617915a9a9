/*
 * Defines GroupStore as a class with no members, so it holds no state and does nothing.
 */
package com.galvonex.im.group.store;

public class GroupStore {
}
