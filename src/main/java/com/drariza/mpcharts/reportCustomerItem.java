/*
 * Plain data holder accumulating, per customer number, bill count, amount, cost, discount and
 * youhui totals for reports.
 */
package com.drariza.mpcharts;

public class reportCustomerItem {
    //customer numebr
    public String  customernumber  = "";
    //销售笔数
    public int     realbillcounts  = 0;
    public float   realmoneys      = 0;
    public float   costmoneys      = 0;
    public float   zhekoumoneys    = 0;
    public float   youhuimoneys    = 0;

    public reportCustomerItem(){

    }
}
