/*
 * Writes nothing and always reports success; its children are never written.
 */
package com.galvonex.protocol.node;

import com.galvonex.escpos.ByteWriter;

public class NullNode extends Node {
	public NullNode() {
	}

	@Override
	public boolean write(ByteWriter writer) {
		return true;
	}
}
