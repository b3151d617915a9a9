/*
 * Turns the flat token list from TagParser into a tree of nodes, using a stack of open tags. Raw
 * text and line breaks outside any tag become top-level nodes; inside a tag they go to the
 * innermost open node. Each closing tag pops that node and attaches it to its parent, or to the
 * result if nothing is left open. Unbalanced input throws PrintException.
 */
package com.galvonex.escpos;

import com.galvonex.protocol.node.AngleNode;
import com.galvonex.protocol.node.BraceNode;
import com.galvonex.protocol.node.BracketNode;
import com.galvonex.protocol.node.ContentNode;
import com.galvonex.protocol.node.EmptyNode;
import com.galvonex.protocol.node.Node;
import com.galvonex.protocol.node.NullNode;
import com.galvonex.protocol.node.RawTextNode;
import com.galvonex.protocol.node.SquareNode;

import java.util.LinkedList;
import java.util.List;

/**
 * 创建Node树
 */
public class ElementBuilder {

    // Node栈
    private LinkedList<Node> stack = new LinkedList<>();

    /**
     * Example: tokens [2 "<C>"], [0 "ab"], [3 "</C>"] push a BracketNode, give it content "ab",
     * then pop it, mark it closed and return a one-element list. A null list yields an empty list.
     */
    public List<Node> buildElements(List<TagToken> tokens) throws PrintException {
        List<Node> elements = new LinkedList<>();
        if (tokens != null) {
            for (TagToken token : tokens) {
                // 占位，表示是原文
                if (token.getType() == 0) {
                    // 如果当前栈为空，表示不在标签中，直接添加RawTextNode，否则设置为栈顶节点的内容
                    if (stack.size() == 0) {
                        elements.add(new RawTextNode(token.getValue()));
                    } else {
                        // Raw text inside a tag becomes the content of the innermost open node
                        // rather than a child of it.
                        stack.peekFirst().setContent(token.getValue());
                    }
                    continue;
                }
                // 换行标签
                else if (token.getType() == 1) {
                    Node element = new EmptyNode();
                    if (stack.size() == 0) {
                        elements.add(element);
                    } else {
                        stack.peek().addChild(element);
                    }
                    continue;
                }
                // <C> 标签
                else if (token.getType() == 2) {
                    // Opening tags only push; the node reaches the tree when its closing tag
                    // arrives. A type that matches none of these branches is dropped.
                    stack.push(new BracketNode());
                }
                // <R> 标签
                if (token.getType() == 4) {
                    stack.push(new BraceNode());
                }
                // <B> 标签
                if (token.getType() == 6) {
                    stack.push(new SquareNode());
                }
                // <F> 标签
                if (token.getType() == 8) {
                    stack.push(new AngleNode());
                }
                // 二维码打印
                if (token.getType() == 12) {
                    stack.push(new ContentNode());
                }
                // 插件节点
                if (token.getType() == 14) {
                    stack.push(new NullNode());
                }
                // 遇到闭合标签
                if (token.getType() == 3 || token.getType() == 5 || token.getType() == 7 || token.getType() == 9 ||
                        token.getType() == 13 || token.getType() == 15) {
                    // Pops the innermost node whatever its kind, so "<C><F></C></F>" is accepted.
                    // A closing tag with an empty stack throws PrintException.
                    if (stack.size() == 0) {
                        throw new PrintException("Not matcher :" + token.getValue());
                    }
                    Node element = stack.pop();
                    element.setClosed(true);
                    if (stack.size() == 0) {
                        elements.add(element);
                    } else {
                        stack.peek().addChild(element);
                    }
                    continue;
                }
            }
        }
        // A node still open here means a tag was opened but never closed. The stack is a field, so
        // nodes left behind after a throw carry into the next call on the same builder.
        if (stack.size() > 0) {
            throw new PrintException("Not matcher :" + stack.pop().toString());
        }
        return elements;
    }
}
