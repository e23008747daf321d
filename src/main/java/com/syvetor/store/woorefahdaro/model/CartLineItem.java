package com.syvetor.store.woorefahdaro.model;

/**
 * One line of the shopping cart.
 */
public class CartLineItem {
}
