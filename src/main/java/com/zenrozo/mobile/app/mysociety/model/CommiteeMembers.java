/*
 * Declares a class with no fields or methods, so it holds no data.
 */
package com.zenrozo.mobile.app.mysociety.model;

public class CommiteeMembers {

}
