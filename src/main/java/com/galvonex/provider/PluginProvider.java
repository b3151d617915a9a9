package com.galvonex.provider;

/**
 * Host services for plug-ins, handed to PluginManager at start (main process).
 */
public class PluginProvider {
}
