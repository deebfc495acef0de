/*
 * A customer of the shop.
 */
package com.drariza.structs;

public class CustomerItem {

    public String  number       = "";
    public String  name         = "";
    public int     state        = 1; // 1启用
    public float   debt         = 0; // 欠款

    public CustomerItem(){

    }
}
