/*
 * A name and its value, e.g. one line of the printed profit report.
 */
package com.drariza.structs;

public class KeyValue {

    public String  key          = "";
    public String  value        = "";

    public KeyValue(String key, String value){
        this.key = key;
        this.value = value;
    }
}
