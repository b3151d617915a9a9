/*
 * Gson maps a JSON text result into blocks of words. getText joins every word's text in block
 * order with no separators, so the "ws" and "cw" lists must be present.
 */
package com.galvonex.ui.extfriend;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** 部分解析的文本结果 */
public class TextResult {
    /** 文本分块 */
    @SerializedName("ws")
    private List<Block> blocks;

    /** 返回纯文本 */
    public String getText(){
        StringBuilder builder = new StringBuilder();
        // For example, blocks holding ["he", "llo"] and ["!"] produce "hello!".
        for(Block b : blocks){
            for (Block.Word word : b.words){
                builder.append(word.text);
            }
        }

        return builder.toString();
    }

    /** 文本块 */
    private static class Block {
        @SerializedName("cw")
        private List<Word> words;

        private static class Word{
            /** 实际文本 */
            @SerializedName( "w")
            String text;
        }
    }
}
