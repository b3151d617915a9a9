/*
 * Writes Tokens.toggleBytes(1), then its content as GBK bytes, then each child in order, then
 * toggleBytes(0). It returns true whatever the writer reports.
 */
package com.galvonex.protocol.node;

import com.galvonex.escpos.ByteWriter;
import com.galvonex.protocol.format.token.Tokens;

import java.io.UnsupportedEncodingException;

public class AngleNode extends Node {

	public AngleNode() {
	}

	@Override
	public boolean write(ByteWriter writer) {
		writer.write(Tokens.toggleBytes(1));
        if (content != null) {
            try {
                // If GBK is unavailable the content is skipped, but the children and the closing
                // toggle are still written.
                writer.write(content.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        for (Node s : children) {
			s.write(writer);
		}
        writer.write(Tokens.toggleBytes(0));
		return true;
	}
}
