/*
 * Plain data holder for one month's report totals: bill count, amount and cost.
 */
package com.drariza.mpcharts;

public class reportMonthItem {

    public String  month            ="";//yyyy-MM
    public int     realbillcounts   = 0;
    public float   realmoneys       = 0;
    public float   costmoneys       = 0;

    public reportMonthItem(){

    }
}
