/*
 * A supplier of the shop.
 */
package com.drariza.structs;

public class SupplierItem {

    public String  number       = "";
    public String  name         = "";
    public String  stnumber     = "";// 供应商分类编号
    public float   debt         = 0; // 应付款

    public SupplierItem(){

    }
}
