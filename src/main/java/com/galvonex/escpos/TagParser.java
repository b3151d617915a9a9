/*
 * Splits print markup into TagTokens. Each recognised tag becomes a token carrying its numeric
 * type, and the text between tags becomes type-0 tokens. ElementBuilder relies on the codes
 * assigned here.
 */
package com.galvonex.escpos;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 将文本转成TagToken
 */
public class TagParser {
    /**
     * Opening tags get even codes and their closing tags the next odd one (<C> 2, </C> 3). <BR> is
     * 1, and -1 marks anything else.
     */
    private int tagToType(String tag) {
        int type = -1;
        switch (tag) {
            case "<BR>":
                type = 1;
                break;
            case "<C>":
                type = 2;
                break;
            case "</C>":
                type = 3;
                break;
            case "<R>":
                type = 4;
                break;
            case "</R>":
                type = 5;
                break;
            case "<B>":
                type = 6;
                break;
            case "</B>":
                type = 7;
                break;
            case "<F>":
                type = 8;
                break;
            case "</F>":
                type = 9;
                break;
            case "<QR>":
                type = 12;
                break;
            case "</QR>":
                type = 13;
                break;
            case "<PLUGIN>":
                type = 14;
                break;
            case "</PLUGIN>":
                type = 15;
                break;
            default:
                type = -1;
                break;
        }
        return type;
    }

    public List<TagToken> parse(String text) {
        List<TagToken> tokens = new ArrayList<>();
        // Lists the same tags as tagToType, so parse never yields -1. Matching is case-sensitive,
        // so "<br>" stays plain text.
        Pattern pattern = Pattern.compile("<BR>|<C>|</C>|<R>|</R>|<B>|</B>|<F>|</F>|<QR>|</QR>|<PLUGIN>|</PLUGIN>");
        Matcher matcher = pattern.matcher(text);
        int lastIndex = 0;
        while (matcher.find()) {
            // 添加原文
            if (lastIndex != matcher.start()) {
                TagToken token = new TagToken(0, text.substring(lastIndex, matcher.start()));
                tokens.add(token);
            }
            String tag = matcher.group();
            TagToken token = new TagToken(tagToType(tag), tag);
            lastIndex = matcher.end();
            tokens.add(token);
        }

        // Adds the text after the last tag; an empty input yields an empty list.
        if (lastIndex < text.length()) {
            tokens.add(new TagToken(0, text.substring(lastIndex, text.length())));
        }

        return tokens;
    }
}
