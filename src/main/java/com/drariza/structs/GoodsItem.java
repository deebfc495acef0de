/*
 * One goods record of the shop, as read from the synced SQLite file into GlobalVar._goodsItems.
 */
package com.drariza.structs;

import java.io.Serializable;

public class GoodsItem implements Serializable {

    public String  number       = "";// 商品编号
    public String  barcode      = "";// 条码
    public String  name         = "";// 名称
    public String  format       = "";// 规格
    public String  unit         = "";// 单位
    public String  helpcode     = "";// 助记码
    public String  gtnumber     = "";// 商品分类编号，""为未分类
    public float   cost_price   = 0; // 成本价
    public float   tradeprice   = 0; // 批发价
    public float   retailprice  = 0; // 零售价
    public float   stock        = 0; // 库存
    public int     state        = 1; // 1正常

    public GoodsItem(){

    }

    // 名称加规格
    public String nameformatString(){
        if(format.length() > 0)
            return name + "(" + format + ")";
        return name;
    }
}
