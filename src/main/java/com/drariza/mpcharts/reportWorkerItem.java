/*
 * Per-worker totals filled by diejiaOneWorkerToOnlyList. Sale bills raise count, amount and cost,
 * and return bills lower them, while the return, discount and youhui totals only grow.
 */
package com.drariza.mpcharts;

import java.io.Serializable;

public class reportWorkerItem implements Serializable {

    //员工业绩统计项，包括退货  ///////////////////////////////////////////////
    public String  worker          = "";  //worker edit number
    //销售笔数
    public int     realbillcounts  = 0;
    //销售额,
    public float   realmoneys      = 0;
    //成本（进价）
    public float   costmoneys      = 0;
    //退货额
    public  float   backmoneys      = 0;
    //折扣额
    public float   zhekoumoneys    = 0;
    //优惠额
    public float   youhuimoneys    = 0;

    public reportWorkerItem(){

    }
}
