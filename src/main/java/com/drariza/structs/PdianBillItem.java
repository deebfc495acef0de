/*
 * A stock-take bill.
 */
package com.drariza.structs;

public class PdianBillItem {

    public String  number          = "";// 单号
    public String  goodslist       = "";// goodsnumber/count/price/info/cost//...
    public String  dt              = "";// yyyy-MM-dd HH:mm:ss
    public int     state           = 0; // 0正常 -1作废
    public String  info            = "";

    public PdianBillItem(){

    }
}
