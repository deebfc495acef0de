/*
 * A 单位 of goods; goods carry the unit's name.
 */
package com.drariza.structs;

public class UnitItem {

    public String  number       = "";
    public String  name         = "";
    public String  info         = "";

    public UnitItem(){

    }
}
