/*
 * A settle account (结算账户) of the shop.
 */
package com.drariza.structs;

public class SettleAccountItem {

    public String  id           = "";
    public String  name         = "";

    public SettleAccountItem(){

    }
}
