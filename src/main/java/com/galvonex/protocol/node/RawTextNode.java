/*
 * Closed leaf that writes its text as GBK bytes with no surrounding tokens. It returns the
 * writer's result, or true when content is null.
 */
package com.galvonex.protocol.node;

import com.galvonex.escpos.ByteWriter;

/**
 * 原始文本节点
 */
public class RawTextNode extends Node {
	public RawTextNode(String text) {
		this.content = text;
		this.closed = true;
	}

	@Override
	public boolean write(ByteWriter writer) {
		boolean result = true;
        if (content != null) {
            try {
                // Any exception, whether from encoding or from the writer, is swallowed, and
                // result stays true.
                result = writer.write(content.getBytes("GBK"));
            } catch (Exception e) {
            }
        }
		return result;
	}
}
