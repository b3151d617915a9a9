/*
 * Writes Tokens.modeBytes(2), then its content as GBK bytes, then each child in order, then
 * modeBytes(0). It returns true whatever the writer reports.
 */
package com.galvonex.protocol.node;

import com.galvonex.escpos.ByteWriter;
import com.galvonex.protocol.format.token.Tokens;

import java.io.UnsupportedEncodingException;

public class BraceNode extends Node {

	public BraceNode() {
	}

	@Override
	public boolean write(ByteWriter writer) {
		writer.write(Tokens.modeBytes(2));
        if (content != null) {
            try {
                // If GBK is unavailable the content is skipped, but the children and the closing
                // mode bytes are still written.
                writer.write(content.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        for (Node s : children) {
			s.write(writer);
		}
        writer.write(Tokens.modeBytes(0));
		return true;
	}
}
