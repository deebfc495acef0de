/*
 * One goods line of a POS bill: goods, count, price, rebate (percent, 1-100) and cost.
 */
package com.drariza.structs;

import java.io.Serializable;

public class PosItem implements Serializable {

    public GoodsItem gooditem   = null;
    public float   count        = 0;
    public float   price        = 0;
    public float   rebate       = 100;
    public float   cost         = 0;

    public PosItem(){

    }
}
