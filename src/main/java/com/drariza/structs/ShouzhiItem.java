/*
 * An income or expense project (收支项目).
 */
package com.drariza.structs;

public class ShouzhiItem {

    public int     id           = 0;
    public String  name         = "";

    public ShouzhiItem(){

    }
}
