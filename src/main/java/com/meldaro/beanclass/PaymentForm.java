/*
 * Exposes a card's number, CVC and expiry month and year for payment.
 */
package com.meldaro.beanclass;

public interface PaymentForm {

    Integer getExpMonth();
    
    Integer getExpYear();
    
    String getCardNumber();
    
    String getCvc();
}
