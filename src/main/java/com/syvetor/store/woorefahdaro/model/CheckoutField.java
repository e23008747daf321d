package com.syvetor.store.woorefahdaro.model;

/**
 * One field of the shop's checkout form, as the edit-checkout-fields plugin describes it.
 */
public class CheckoutField {

    private String name;
    private String label;
    private boolean visible;
    private boolean required;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isRequired() {
        return required;
    }
}
