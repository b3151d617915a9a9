package com.galvonex.request;

/**
 * Marker for models that gson and the JS bridge fill by reflection, so that their field names are
 * kept as they are.
 */
public interface IProguardKeeper {
}
