/*
 * Keeps one Customer in memory in an instance created when the class loads. getCustomer returns
 * null until setCustomer is first called.
 */
package com.lordedex.platform.util;

import com.lordedex.platform.model.Customer;

/**
 * Customer Holder
 */
public class CustomerHolder {
    private static CustomerHolder instance = new CustomerHolder();

    private Customer customer;

    public static CustomerHolder getInstance() {
        return instance;
    }

    private CustomerHolder() {
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Customer getCustomer() {
        return customer;
    }
}
