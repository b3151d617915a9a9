/*
 * Holds one lazily created, shared instance that downloads a remote config through
 * ConfigDownloader and answers lookups into it. fetchConfig starts the download with this object
 * as the callback. onConfigLoaded parses the text with ConfigParser and stores the result.
 * getValue walks the parsed config from section type to setting name to option key and returns
 * that option's string.
 */
package com.galvonex.cloudcube;

import android.text.TextUtils;

import com.galvonex.cloudcube.download.ConfigCallback;
import com.galvonex.cloudcube.download.ConfigDownloader;
import com.galvonex.cloudcube.core.Config;
import com.galvonex.cloudcube.core.ConfigParser;
import com.galvonex.networksdk.exception.NetworkException;

import java.util.Map;

public class CloudCubeManager implements ConfigCallback {

    private static CloudCubeManager instance = null;
    private Config config = null;
    private ConfigDownloader downloader;

    private CloudCubeManager() {
        downloader = new ConfigDownloader();
    }

    /**
     * Double-checked creation takes the lock only while no instance exists.
     */
    public static CloudCubeManager getInstance() {
        if (instance == null) {
            synchronized (CloudCubeManager.class) {
                if (instance == null) {
                    instance = new CloudCubeManager();
                }
            }
        }
        return instance;
    }

    private Config getConfig() {
        return config == null ? null : config;
    }

    public void fetchConfig() {
        downloader.fetch(this);
    }

    public String getValue(String type, String settingName, String optionName) {
        String ret = null;
        // An empty argument, or no config loaded yet, gives null. Each level is matched
        // case-insensitively, and the first match wins.
        if (!TextUtils.isEmpty(settingName) && !TextUtils.isEmpty(optionName) && !TextUtils.isEmpty(type)) {
            Config config = getConfig();
            if (config != null) {
                Config.Section section = findSection(config, type);
                if (section != null) {
                    Config.Setting setting = findSetting(section, settingName);
                    if (setting != null) {
                        ret = findValue(setting, optionName);
                    }
                }
            }
        }
        return ret;
    }

    private Config.Section findSection(Config config, String type) {
        for (Config.Section section : config.getSections()) {
            if (section.getType().equalsIgnoreCase(type)) {
                return section;
            }
        }
        return null;
    }

    private Config.Setting findSetting(Config.Section section, String name) {
        for (Config.Setting setting : section.getSettings()) {
            if (setting.getName().equalsIgnoreCase(name)) {
                return setting;
            }
        }
        return null;
    }

    private String findValue(Config.Setting setting, String key) {
        for (Map.Entry<String, String> entry : setting.getOptions().entrySet()) {
            if (entry.getKey().equalsIgnoreCase(key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private Config parseConfig(String text) {
        Config config = null;
        // Empty text skips the parser and yields null.
        if (!TextUtils.isEmpty(text)) {
            Config.ParseResult result = new ConfigParser().parse(text);
            if (result != null) {
                config = result.getConfig();
            }
        }
        return config;
    }

    @Override
    public void onError(NetworkException e) {

    }

    @Override
    public void onConfigLoaded(String configText) {
        // Only the first successfully parsed config is kept. If parsing yields null, config stays
        // null, so a later load can still fill it.
        if (config == null) {
            config = parseConfig(configText);
        }
    }
}
