/*
 * A sale or sale-return bill.
 */
package com.drariza.structs;

import java.io.Serializable;

public class SaleBillItem implements Serializable {

    public String  number          = "";// 单号
    public int     saletype        = 0; // 0零售 1批发
    public String  customernumber  = "";// 客户编号
    public String  goodslist       = "";// goodsnumber/count/price/info/cost//...
    public float   goodscount      = 0;
    public float   goodsmoney      = 0;
    public int     rebate          = 100;// 折扣%
    public float   youhui          = 0; // 优惠
    public float   money           = 0; // 应收
    public float   paymoney        = 0; // 实收
    public float   thisqianmoney   = 0; // 本单欠款
    public int     paytype         = 0;
    public String  settleaccountid = "";
    public String  dt              = "";// yyyy-MM-dd HH:mm:ss
    public String  businessman     = "";// 业务员电话
    public String  workerid        = "";// 操作员电话
    public int     state           = 0; // 0正常 -1作废
    public String  info            = "";

    public SaleBillItem(){

    }
}
