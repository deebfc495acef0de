/*
 * A worker (staff account) of the shop, as the server's query-worker-all returns it.
 */
package com.drariza.structs;

public class WorkerItem {

    public int     id           = 0;
    public String  phone        = "";
    public int     isoperator   = 0;
    public String  power        = "";// Power.toString()
    public String  password     = "";
    public int     type         = 0;
    public String  parent       = "";
    public String  name         = "";
    public int     sex          = 0;
    public String  birthday     = "";
    public int     state        = 0;
    public String  info         = "";

    public WorkerItem(){

    }
}
