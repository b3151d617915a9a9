/*
 * Prints tagged receipt text. TagParser splits the text into tokens, ElementBuilder nests them
 * into nodes, and each node writes itself to the ByteWriter. A fixed trailer then feeds, cuts and
 * resets the printer. receiptText holds a sample receipt in this markup, assembled in the static
 * block.
 */
package com.galvonex.escpos;

import com.galvonex.escpos.command.Tokens;
import com.galvonex.protocol.node.Node;

import java.util.List;

/**
 * 执行打印
 */
public class Printer {

    private ByteWriter output = new NullPrintOutput();

    static String receiptText = "开始测试打印<BR>";

    static {
        receiptText += "<C><F>测试打印<BR></F></C>";

        receiptText += "名称　　　　　 单价  数量 金额<BR>";
        receiptText += "--------------------------------<BR>";
        receiptText += "饭　　　　　　 1.0    1   1.0<BR>";
        receiptText += "炒饭　　　　　 10.0   10  10.0<BR>";
        receiptText += "蛋炒饭　　　　 10.0   10  100.0<BR>";
        receiptText += "鸡蛋炒饭　　　 100.0  1   100.0<BR>";
        receiptText += "番茄蛋炒饭　　 1000.0 1   100.0<BR>";
        receiptText += "西红柿蛋炒饭　 1000.0 1   100.0<BR>";
        receiptText += "西红柿鸡蛋炒饭 100.0  10  100.0<BR>";
        receiptText += "备注：加辣<BR>";
        receiptText += "--------------------------------<BR>";
        receiptText += "合计：xx.0元<BR>";
        receiptText += "送货地点：深圳市南山区xx路xx号<BR>";
        receiptText += "联系电话：13888888888888<BR>";
        receiptText += "订餐时间：2016-08-08 08:08:08<BR>";
        receiptText += "<QR>http://www.receipt.example</QR>";

        receiptText += "结束测试打印";
    }

    public Printer(ByteWriter output) {
        this.output = output;
    }

    public boolean print(String text) throws PrintException {
        TagParser parser = new TagParser();
        ElementBuilder builder = new ElementBuilder();
        try {
            List<Node> elements = builder.buildElements(parser.parse(text));
            for (Node e : elements) {
                e.write(this.output);
            }
            // The trailer after the body is a line feed, a paper feed of 48 motion units (ESC J),
            // a cut (GS V), then ESC @ so the next job starts from default settings.
            this.output.write(Tokens.lineFeed());
            this.output.write(Tokens.feedLines(48));
            this.output.write(Tokens.cutPaper());
            this.output.write(Tokens.initPrinter());

            // The results of write are not checked, so true means only that the markup parsed and
            // was sent.
            return true;
        } catch (PrintException e) {
            e.printStackTrace();
        }
        return false;
    }
}
