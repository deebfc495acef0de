/*
 * A supplier of the shop.
 */
package com.drariza.structs;

public class SupplierItem {

    public String  number       = "";
    public String  name         = "";
    public float   debt         = 0; // 应付款

    public SupplierItem(){

    }
}
