/*
 * Request body that carries one QR code string, set only through the constructor.
 */
package com.raldetro.lanrivik_card.http.entity;

public class CodeReq {

    private String qrcode;

    public CodeReq(String qrcode) {
        this.qrcode = qrcode;
    }

}
