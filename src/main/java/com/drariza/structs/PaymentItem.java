/*
 * One stored payment waiting to be re-sent (a row of the Payments table).
 */
package com.drariza.structs;

public class PaymentItem {

    private int     id           = 0;
    private String  billid       = "";// phone
    private String  foodlist     = "";// paystring, the whole form body
    private String  info         = "";

    public PaymentItem(){

    }

    public int getId(){
        return id;
    }

    public void setId(int id){
        this.id = id;
    }

    public void setBillid(String billid){
        this.billid = billid;
    }

    public String getFoodlist(){
        return foodlist;
    }

    public void setFoodlist(String foodlist){
        this.foodlist = foodlist;
    }

    public void setInfo(String info){
        this.info = info;
    }
}
