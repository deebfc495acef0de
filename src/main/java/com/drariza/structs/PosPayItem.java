/*
 * An extra POS pay type; its position in GlobalVar._pospayItems is its paytype less 30.
 */
package com.drariza.structs;

public class PosPayItem {

    public int     state        = 0; // 1启用
    public String  alias        = "";// 显示名称

    public PosPayItem(){

    }
}
