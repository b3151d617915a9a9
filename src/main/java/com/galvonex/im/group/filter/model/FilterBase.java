/*
 * Empty public class with no fields or methods of its own.
 */
package com.galvonex.im.group.filter.model;

public class FilterBase{}
