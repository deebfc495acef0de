/*
 * One member water line (here a top-up) of the member reports.
 */
package com.drariza.structs;

public class HyWaterRItem {

    public String  waterdt         = "";// yyyy-MM-dd HH:mm:ss
    public String  hyname          = "";// 会员名称
    public float   data            = 0; // 金额
    public String  settleaccountid = "";
    public String  info            = "";

    public HyWaterRItem(){

    }
}
