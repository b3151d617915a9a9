/*
 * Writes Tokens.contentBytes(content) followed by the separator bytes, or nothing at all when
 * content is null. Children are never written, and the method always returns true.
 */
package com.galvonex.protocol.node;

import com.galvonex.escpos.ByteWriter;
import com.galvonex.protocol.format.token.Tokens;

public class ContentNode extends Node {
	public ContentNode() {
	}

	@Override
	public boolean write(ByteWriter writer) {
        if (content != null) {
        	writer.write(Tokens.contentBytes(content));
        	writer.write(Tokens.separatorBytes());
		}
		return true;
	}
}
