/*
 * A POS bill. model: 0 POS sale, -1 POS return, 1 mini-program bill. paytype: 0 cash, 1/11/12
 * scan (11 WeChat, 12 Alipay), 2 member card, 30..39 the extra POS pay types.
 */
package com.drariza.structs;

import java.io.Serializable;

public class PosBillItem implements Serializable {

    public String  billnumber      = "";// 单号
    public int     model           = 0;
    public int     paytype         = 0;
    public float   paymoney        = 0; // 实收
    public float   youhui          = 0; // 优惠
    public String  hymagic         = "";// 会员卡号
    public int     jifen           = 0; // 本次积分
    public String  goodslist       = "";// goodsnumber/count/price/rebate/cost//...
    public String  settleaccountid = "";
    public String  dt              = "";// yyyy-MM-dd HH:mm:ss
    public String  businessman     = "";// 业务员电话
    public String  workerid        = "";// 收银员电话
    public String  info            = "";

    public PosBillItem(){

    }
}
