/*
 * Starts closed, writes only the separator bytes, and returns whatever the writer reports for
 * them.
 */
package com.galvonex.protocol.node;

import com.galvonex.escpos.ByteWriter;
import com.galvonex.protocol.format.token.Tokens;

public class EmptyNode extends Node {

	public EmptyNode() {
		this.closed = true;
	}

	@Override
	public boolean write(ByteWriter writer) {
		return writer.write(Tokens.separatorBytes());
	}
}
