/*
 * App-wide string keys and labels shared between screens: preference keys, role identifiers,
 * invoice status flags, approval and rejection label text, and toast and log messages. It also
 * holds two static int counters. Every field is public static and non-final, so any class can
 * reassign a value at runtime and every other reader sees the change; the account screen's upload
 * step, for example, increments imageNo.
 */
package com.zenrozo.mobile.app.mysociety.constants;

public class Constants {

    //Notice Related
    public static String notice_load = "Notices Fetched";

    //Member related
    public static String member_status = "memberStatusMem";
    public static String society_drop_down = "societyNameDropDown";

    //maint invoice flag keys
    public static String maintenance = "Maintenance";
    public static String other = "Other";

    /**
     * Role values; the secretary role is the text "admin", so a check for a secretary has to use
     * roleSecretary rather than the word "secretary".
     */
    public static String roleId = "role";
    public static String roleMember = "member";
    public static String roleAccountant = "accountant";
    public static String roleSecurity = "security";
    public static String roleSecretary = "admin";


    /**
     * pref1 holds the same text as sharedPref, so either one names the same preferences file.
     */
    public static String basic = "basic";
    public static String pref1 = "pref1";
    /**
     * Static counters live for the whole process and are shared by every instance. uploadFile in
     * AccountInfoFragment adds one to imageNo for each upload it starts.
     */
    public static int imageNo = 0;
    public static int index = 0;

    //shared pref keys
    public static String society_Name = "societyName";
    public static String flat_numbers_mem = "FLATNO";
    /**
     * Name of the preferences file that AccountInfoFragment opens with MODE_PRIVATE.
     */
    public static String sharedPref = "pref1";
    public static String flat_numbers_sec = "FLATNOSEC";
    public static String flat_numbers_accountant = "FLATNOACCOUNTANT";
    public static String flat_numbers_security = "FLATNOSECURITY";

    public static String position = "pos";
    public static String checked = "checked";
    public static String checksall = "checkall";
    public static String allchecks = "allcheck";
    public static String prices = "prices";

    public static String message = "message";
    public static String message_subject_Intent = "message_subject_intent";
    public static String pricesUn = "priceUn";


//Complaint Related
    public static String complaints_load = "Complaints Loaded";
    public static String complaintRegistered = "Complaints Registered";


    //Invoice Flag Keys
    public static String unApproved = "un_approved";
    public static String approved = "approved";
    public static String rejected = "rejected";
    public static String under_review = "under_review";
    public static String transactions_load = "Transactions Loaded";
    public static String rejectedBySec = "Secretary";
    public static String rejectedBy = "Rejected By :";
    /**
     * These two start with a space, so approvedBy + approvedByAcc gives "Approved By :
     * Accountant".
     */
    public static String approvedByAcc = " Accountant";
    public static String approvedBySec = " Secretary";
    public static String approvedBy = "Approved By :";

    public static String approvedOn = "Approved On :";
    public static String rejectedOn = "Rejected On :";

    public static String paymentUploaded = "Payment Uploaded";
    public static String paymentApproved = "Payment Status Approved";
    public static String paymentRejected = "Payment Status Rejected";



    public static String featureName = "featureName";


    public static String userProfileUpdated = "User Profile Updated";
    public static String logout = "Logout";



}
