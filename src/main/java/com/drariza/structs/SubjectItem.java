/*
 * The shop's own details (主体信息) and its default POS settle account.
 */
package com.drariza.structs;

public class SubjectItem {

    public String  ztname          = "";
    public String  ztphone         = "";
    public String  ztaddress       = "";
    public String  zturl           = "";
    public String  settleaccountid = "";
    public String  supplement      = "";

    public SubjectItem(){

    }
}
