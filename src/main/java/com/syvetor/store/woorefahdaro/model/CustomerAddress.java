/*
 * A plain holder that the container's mapper reads and writes through its fields, so the JSON keys
 * are the snake_case field names: "first_name", "postcode", and "address1" with its digit left
 * unsplit.
 */
package com.syvetor.store.woorefahdaro.model;

/**
 * A shipping or billing address, as the shop's server sends and receives it (snake_case JSON).
 */
public class CustomerAddress {

    private String firstName;
    private String lastName;
    private String company;
    private String address1;
    private String address2;
    private String city;
    /**
     * Holds the province id, such as "ESF", rather than its name.
     */
    private String state;
    private String postcode;
    /**
     * Country, lat and lng have setters only. The app sets them and they reach the JSON through
     * field access, as with the country "IR" that the address form's tests find saved.
     */
    private String country;
    private String email;
    private String phone;
    /**
     * A boxed Double, so an address with no place on the map keeps null rather than 0.0, which is
     * a real coordinate.
     */
    private Double lat;
    private Double lng;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }
}
