/*
 * A purchase or purchase-return bill.
 */
package com.drariza.structs;

public class BuyBillItem {

    public String  number          = "";// 单号
    public String  suppliernumber  = "";// 供应商编号
    public String  goodslist       = "";// goodsnumber/count/price/info/cost//...
    public float   youhui          = 0; // 优惠
    public float   money           = 0; // 应付
    public float   paymoney        = 0; // 实付
    public String  settleaccountid = "";
    public String  dt              = "";// yyyy-MM-dd HH:mm:ss
    public String  info            = "";

    public BuyBillItem(){

    }
}
