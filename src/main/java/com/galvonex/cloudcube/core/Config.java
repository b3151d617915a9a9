package com.galvonex.cloudcube.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 云端功能配置：按类型分节，每节若干设置项，每项是一组键值选项。
 */
public class Config {

    private List<Section> sections = new ArrayList<>();

    public List<Section> getSections() {
        return sections == null ? new ArrayList<Section>() : sections;
    }

    public static class Section {
        private String type = "";
        private List<Setting> settings = new ArrayList<>();

        public String getType() {
            return type == null ? "" : type;
        }

        public List<Setting> getSettings() {
            return settings == null ? new ArrayList<Setting>() : settings;
        }
    }

    public static class Setting {
        private String name = "";
        private Map<String, String> options = new LinkedHashMap<>();

        public String getName() {
            return name == null ? "" : name;
        }

        public Map<String, String> getOptions() {
            return options == null ? new LinkedHashMap<String, String>() : options;
        }
    }

    /**
     * The parsed config, or the error when the text could not be read.
     */
    public static class ParseResult {
        private final Config config;
        private final String error;

        public ParseResult(Config config, String error) {
            this.config = config;
            this.error = error;
        }

        public Config getConfig() {
            return config;
        }

        public String getError() {
            return error;
        }
    }
}
