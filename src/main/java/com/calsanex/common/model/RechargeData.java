/*
 * A mutable bean for one shop item, with one getter and one setter per field and nothing else. It
 * does no validation, so unset strings stay null and unset numbers stay 0.
 */
package com.calsanex.common.model;

/**
 * One shop item as the server's shop list gives it; price and priceText are filled from the store.
 */
public class RechargeData {
    private String product_id;
    private String sub_product_id;
    private String sub_game_id;
    private String name;
    /**
     * A float, so a price such as 0.99 is held only approximately.
     */
    private float price;
    private String priceText;
    /**
     * No meaning is given to status values here; it is 0 until set.
     */
    private int status;
    /**
     * intro and intro_en are two independent texts, and neither one falls back to the other.
     */
    private String intro;
    private String intro_en;

    public String getProduct_id() { return product_id; }
    public void setProduct_id(String product_id) { this.product_id = product_id; }

    public String getSub_product_id() { return sub_product_id; }
    public void setSub_product_id(String sub_product_id) { this.sub_product_id = sub_product_id; }

    public String getSub_game_id() { return sub_game_id; }
    public void setSub_game_id(String sub_game_id) { this.sub_game_id = sub_game_id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public float getPrice() { return price; }
    public void setPrice(float price) { this.price = price; }

    public String getPriceText() { return priceText; }
    public void setPriceText(String priceText) { this.priceText = priceText; }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    public String getIntro() { return intro; }
    public void setIntro(String intro) { this.intro = intro; }

    public String getIntro_en() { return intro_en; }
    public void setIntro_en(String intro_en) { this.intro_en = intro_en; }
}
