/*
 * A stock-take bill.
 */
package com.drariza.structs;

public class PdianBillItem {

    public String  goodslist       = "";// goodsnumber/count/price/info/cost//...

    public PdianBillItem(){

    }
}
