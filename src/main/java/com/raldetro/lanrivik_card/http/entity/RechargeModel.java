package com.raldetro.lanrivik_card.http.entity;

/**
 * A magic coin package on sale: its id, name and price in yuan.
 */
public class RechargeModel {
    private String productId;
    private String productName;
    private Double productPrice;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public Double getProductPrice() {
        return productPrice;
    }
}
