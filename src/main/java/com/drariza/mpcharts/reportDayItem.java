/*
 * Plain data holder for one day's report totals: bill count, amount and cost.
 */
package com.drariza.mpcharts;

public class reportDayItem {

    public String  day         ="";//yyyy-MM-dd
    public int     realbillcounts = 0;
    public float   realmoneys      = 0;
    public float   costmoneys      = 0;

    public reportDayItem(){

    }
}
