/*
 * The container's mapper fills this from snake_case JSON such as "billing_address", writing
 * straight into the private fields. Only the two addresses have setters, so a screen can replace
 * one and write the customer back.
 */
package com.syvetor.store.woorefahdaro.model;

/**
 * The signed-in customer, as the shop's server sends it; kept in the session as JSON.
 */
public class Customer {

    private long id;
    private String firstName;
    private String lastName;
    /**
     * This stays null when the JSON has no such key.
     */
    private CustomerAddress billingAddress;
    private CustomerAddress shippingAddress;

    public long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public CustomerAddress getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(CustomerAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public CustomerAddress getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(CustomerAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }
}
