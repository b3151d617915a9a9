package com.pelrofen.vcard;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a vCard text (one card, "BEGIN:VCARD" to "END:VCARD") into a VCardEntry. Folded lines
 * are joined; each "NAME;PARAM=VALUE;TYPE:value;value" line becomes one property (a parameter
 * without "=" is a TYPE), its value split at unescaped ';'.
 */
public class VCardParser {

    public static VCardEntry parse(String vcf) {
        return parse(vcf, VCardConfig.VCARD_TYPE_DEFAULT);
    }

    public static VCardEntry parse(String vcf, int vcardType) {
        VCardEntry entry = new VCardEntry(vcardType);
        if (vcf == null) {
            return entry;
        }
        for (String line : unfold(vcf)) {
            int colon = indexOfUnquoted(line, ':');
            if (colon <= 0) {
                continue;
            }
            String[] head = line.substring(0, colon).split(";");
            String name = head[0].trim().toUpperCase();
            int dot = name.indexOf('.');
            if (dot >= 0) {
                name = name.substring(dot + 1);
            }
            if (name.equals("BEGIN") || name.equals("END") || name.equals("VERSION")) {
                continue;
            }
            VCardEntry.Property property = new VCardEntry.Property();
            property.setPropertyName(name);
            for (int i = 1; i < head.length; i++) {
                String param = head[i].trim();
                int eq = param.indexOf('=');
                if (eq < 0) {
                    property.addParameter("TYPE", param.toUpperCase());
                } else {
                    String paramName = param.substring(0, eq).trim().toUpperCase();
                    for (String value : param.substring(eq + 1).split(",")) {
                        property.addParameter(paramName, paramName.equals("TYPE") ? value.trim().toUpperCase() : value.trim());
                    }
                }
            }
            for (String value : VCardUtils.constructListFromValue(line.substring(colon + 1), vcardType)) {
                property.addToPropertyValueList(value);
            }
            entry.addProperty(property);
        }
        return entry;
    }

    private static List<String> unfold(String text) {
        List<String> lines = new ArrayList<String>();
        for (String raw : text.split("\r\n|\r|\n")) {
            if ((raw.startsWith(" ") || raw.startsWith("\t")) && !lines.isEmpty()) {
                int last = lines.size() - 1;
                lines.set(last, lines.get(last) + raw.substring(1));
            } else if (raw.length() > 0) {
                lines.add(raw);
            }
        }
        return lines;
    }

    private static int indexOfUnquoted(String line, char c) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (ch == '"') {
                quoted = !quoted;
            } else if (ch == c && !quoted) {
                return i;
            }
        }
        return -1;
    }
}
