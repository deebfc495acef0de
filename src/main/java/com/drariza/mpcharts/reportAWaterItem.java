/*
 * Plain data holder for one report line with day, in and out amounts, bill number, counterpart,
 * subject, settlement account and note.
 */
package com.drariza.mpcharts;

public class reportAWaterItem {

    public String  day          ="";//yyyy-MM-dd
    public float   inmoneys     =0; //  in
    public float   outmoneys    =0; //  out
    public String  billnumber   ="";// 单号
    public String  objectname   ="";// 对象  客户或供营商
    public String  projectname  ="";// 科目
    public String  settleaccountid = ""; // 结算账户编号
    public String  info         ="";//备注

    public reportAWaterItem(){

    }
}
