/*
 * One goods line of a sale, buy or stock-take bill: the goods, count, price, note and the
 * goods' cost that the server appends to the stored line.
 */
package com.drariza.structs;

import java.io.Serializable;

public class ChooseItem implements Serializable {

    public GoodsItem gooditem   = null;
    public float   count        = 0;
    public float   price        = 0;
    public String  info         = "";
    public float   cost         = 0;

    public ChooseItem(){

    }
}
