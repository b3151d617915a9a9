package com.galvonex.cloudcube.core;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Reads the JSON config: {"sections":[{"type":..,"settings":[{"name":..,"options":{..}}]}]}.
 */
public class ConfigParser {

    public Config.ParseResult parse(String text) {
        try {
            Config config = new Gson().fromJson(text, Config.class);
            if (config == null) {
                return new Config.ParseResult(null, "empty config");
            }
            return new Config.ParseResult(config, null);
        } catch (JsonParseException e) {
            return new Config.ParseResult(null, e.getMessage());
        }
    }
}
