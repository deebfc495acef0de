/*
 * Plain data holder pairing a GoodsItem with its accumulated quantity, amount and cost in reports.
 */
package com.drariza.mpcharts;

import com.drariza.structs.GoodsItem;

public class reportGoodsItem {
    //goods  info
    public GoodsItem gooditem = null;
    //销售数量
    public float   realcounts      = 0;
    public float   realmoneys      = 0;
    public float   costmoneys      = 0;

    public reportGoodsItem(){ }
}
