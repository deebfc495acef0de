/*
 * Plain data holder accumulating, per supplier number, bill count, amount and youhui total for
 * reports.
 */
package com.drariza.mpcharts;

public class reportSupplierItem {

    //supplier edit number
    public String  suppliernumber  = "";
    //销售笔数
    public int     realbillcounts  = 0;
    //销售额
    public float   realmoneys      = 0;

    /////////////////////////////////////////////////////////////
    public float   youhuimoneys    = 0;

    public reportSupplierItem(){

    }
}
