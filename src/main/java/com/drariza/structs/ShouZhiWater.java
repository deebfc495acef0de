/*
 * One daily income or expense entry.
 */
package com.drariza.structs;

import java.io.Serializable;

public class ShouZhiWater implements Serializable {

    public int     id              = 0;
    public int     type            = 0; // 0收入 1支出
    public int     project         = 0; // ShouzhiItem.id
    public float   money           = 0;
    public String  waterdt         = "";// yyyy-MM-dd HH:mm:ss
    public String  workerid        = "";
    public String  settleaccountid = "";
    public String  info            = "";

    public ShouZhiWater(){

    }
}
