/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.raldetro.lanrivik_card.http.entity;

public class CoinInfo {


}
