/*
 * Declares a class with no fields or methods, so Gson maps no JSON keys into it.
 */
package com.zenrozo.mobile.app.mysociety.model;

public class ApprovedPayments {

}
