/*
 * A receipt bill from a customer (收款单).
 */
package com.drariza.structs;

import java.io.Serializable;

/**
 * PublicQuery.getReceviableReport fills one of these per object of the receivablebills reply: each
 * public field takes the JSON value under its own name, and absent or null keys keep these
 * defaults.
 */
public class ReceviableBillItem implements Serializable {

    public String  number          = "";
    public String  customernumber  = "";
    public float   paymoney        = 0;
    public float   youhui          = 0;
    public int     paytype         = 0;
    public String  settleaccountid = "";
    public String  dt              = "";// yyyy-MM-dd HH:mm:ss
    public String  businessman     = "";// 业务员电话
    public String  workerid        = "";// 操作员电话
    public int     state           = 0;
    public String  info            = "";

    public ReceviableBillItem(){

    }
}
