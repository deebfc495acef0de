/*
 * A 供应商分类.
 */
package com.drariza.structs;

public class STypeItem {

    public String  number       = "";
    public String  name         = "";
    /**
     * An int, while number is a String; it stays -1 until set.
     */
    public int     parentid     = -1;
    public String  info         = "";

    public STypeItem(){

    }
}
