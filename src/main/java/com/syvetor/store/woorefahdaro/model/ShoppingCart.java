package com.syvetor.store.woorefahdaro.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer's cart, held by the app container.
 */
public class ShoppingCart {

    private final List<CartLineItem> mLineItems = new ArrayList<>();

    public List<CartLineItem> getLineItems() {
        return mLineItems;
    }
}
