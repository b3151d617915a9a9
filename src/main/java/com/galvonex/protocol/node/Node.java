/*
 * Base of a tree whose nodes turn themselves into bytes on a ByteWriter; each node holds optional
 * text content, an ordered child list and a closed flag. Container subclasses write start bytes,
 * then their content, then each child, then end bytes.
 */
package com.galvonex.protocol.node;

import com.galvonex.escpos.ByteWriter;

import java.util.LinkedList;
import java.util.List;

/**
 * 从节点抽象，基本信息，如内容（文本，其他节点）、是否闭合 <br/>
 * 实现：<br/>
 * 1、构造 2、{@link #write(com.galvonex.protocol.format.ByteWriter)} 写到输出流 <br/>
 */
public abstract class Node {
	String content = null;
	boolean closed = false;
	Node parent = null;
	/**
	 * LinkedList keeps children in insertion order, which is the order they are written in.
	 */
	List<Node> children = new LinkedList<Node>();

	/**
	 * 添加子节点
	 */
	public boolean addChild(Node node) {
		// Adding to a list always returns true.
		return this.children.add(node);
	}
	
	/**
	 * 输出到流
	 */
	public abstract boolean write(ByteWriter writer);
	
	/**
	 * 设置是否封闭
	 */
	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		// Includes the children, so a whole subtree prints recursively.
		return this.getClass().getSimpleName() + "{" +
				"content='" + content + '\'' +
				", closed=" + closed +
				", subs=" + children +
				'}';
	}
}
