/*
 * A purchase or purchase-return bill.
 */
package com.drariza.structs;

import java.io.Serializable;

public class BuyBillItem implements Serializable {

    public String  number          = "";// 单号
    public String  suppliernumber  = "";// 供应商编号
    public String  goodslist       = "";// goodsnumber/count/price/info/cost//...
    public float   goodscount      = 0;
    public float   youhui          = 0; // 优惠
    public float   money           = 0; // 应付
    public float   paymoney        = 0; // 实付
    public float   thisqianmoney   = 0; // 本单欠款
    public String  settleaccountid = "";
    public String  dt              = "";// yyyy-MM-dd HH:mm:ss
    public String  businessman     = "";// 业务员电话
    public int     state           = 0; // 0正常 -1作废
    public String  info            = "";

    public BuyBillItem(){

    }
}
