package com.galvonex.provider;

/**
 * Common services of the app, installed in ProviderRegistry at start (main process).
 */
public class CommonProvider {
}
