package com.galvonex.ui.extfriend;

import java.util.List;

/**
 * One iFlytek recognition result as JSON: ws is the list of word slots, each with its candidate
 * words (cw); the first candidate of each slot makes up the text.
 */
public class ResUtil {

    public List<WordSlot> ws;

    public static class WordSlot {
        public List<Candidate> cw;
    }

    public static class Candidate {
        public String w;
    }

    public String getResult() {
        StringBuilder sb = new StringBuilder();
        if (ws != null) {
            for (WordSlot slot : ws) {
                if (slot != null && slot.cw != null && !slot.cw.isEmpty() && slot.cw.get(0).w != null) {
                    sb.append(slot.cw.get(0).w);
                }
            }
        }
        return sb.toString();
    }
}
