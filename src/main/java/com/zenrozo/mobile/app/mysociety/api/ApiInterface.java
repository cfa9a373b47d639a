/*
 * Declares the backend's REST endpoints for Retrofit, with each path relative to the base URL of
 * the Retrofit instance that implements it. Every method returns an unexecuted Call that the
 * caller executes or enqueues once. Most requests are scoped by a society_name query parameter,
 * with uid, flat number, month and year narrowing them further. Request bodies and typed responses
 * pass through the Gson converter, while endpoints returning ResponseBody hand back the raw
 * response for the caller to read.
 */
package com.zenrozo.mobile.app.mysociety.api;

import com.zenrozo.mobile.app.mysociety.model.Complaints;
import com.zenrozo.mobile.app.mysociety.model.DocStatus;
import com.zenrozo.mobile.app.mysociety.model.GetSocietyDropDown;
import com.zenrozo.mobile.app.mysociety.model.ListFeatures;
import com.zenrozo.mobile.app.mysociety.model.MaintenanceSocietyNotification;
import com.zenrozo.mobile.app.mysociety.model.MemberMakePayments;
import com.zenrozo.mobile.app.mysociety.model.MemberStatus;
import com.zenrozo.mobile.app.mysociety.model.Notice;
import com.zenrozo.mobile.app.mysociety.model.PayDemandMember;
import com.zenrozo.mobile.app.mysociety.model.PhoneBook;
import com.zenrozo.mobile.app.mysociety.model.RaiseDemand;
import com.zenrozo.mobile.app.mysociety.model.RegisterComplaints;
import com.zenrozo.mobile.app.mysociety.model.Reports;
import com.zenrozo.mobile.app.mysociety.model.SecretaryMakePayments;
import com.zenrozo.mobile.app.mysociety.model.SocietyExpenditure;
import com.zenrozo.mobile.app.mysociety.model.SocietyMaintenance;
import com.zenrozo.mobile.app.mysociety.model.SubscribeFeatures;
import com.zenrozo.mobile.app.mysociety.model.ThankYouNotification;
import com.zenrozo.mobile.app.mysociety.model.TotalPayments;
import com.zenrozo.mobile.app.mysociety.model.Transactions;
import com.zenrozo.mobile.app.mysociety.model.UnApprovedUsersList;
import com.zenrozo.mobile.app.mysociety.model.UnderReviewCount;
import com.zenrozo.mobile.app.mysociety.model.UpdateUserInfo;
import com.zenrozo.mobile.app.mysociety.model.UserDetails;
import com.zenrozo.mobile.app.mysociety.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {

        /**
         * POST and GET on user share a path: this one sends a UserDetails body, while
         * getMemberType reads a UserModel back by uid and society. The returned ResponseBody must
         * be closed by the caller to release the connection.
         */
        @Headers("Content-Type: application/json")
        @POST("user")
        Call<ResponseBody> sendUserDetails(@Body UserDetails userDetails);

        @Headers("Content-Type: application/json")
        @POST("deviceid")
        Call<ResponseBody> updateDeviceId(@Query("uid")String uid, @Query("device_id")String deviceId, @Query("society_name")String society_name);


        @Headers("Content-Type: application/json")
        @GET("notice")
        Call<List<Notice>> getNoticeBySociety(@Query("society_name")String societyName);

        /**
         * Month and year are plain strings with no formatting applied, so callers decide their
         * form. The same society, month and year trio is used by getTotalPayments,
         * getPaidSocietyMaintenance and sendThankYouNotify.
         */
        @Headers("Content-Type: application/json")
        @GET("report")
        Call<Reports> getReportExpenses(@Query("society_name")String societyName, @Query("month")String month, @Query("year")String year);

        /**
         * Unlike most endpoints, this declares an Accept header with a vendor media type rather
         * than a Content-Type. The Gson converter still serializes the MemberMakePayments body as
         * JSON.
         */
        @Headers("Accept: application/vnd.org.jfrog.artifactory.repositories.RemoteRepositoryConfiguration+json")
        @POST("doc")
        Call<ResponseBody> uploadMemberPaymentInfo(@Body MemberMakePayments makePayment);

        /**
         * Secretary uploads go to account/doc, a separate path from the member upload on doc.
         */
        @Headers("Content-Type: application/json")
        @POST("account/doc")
        Call<ResponseBody> uploadSecretaryPaymentInfo(@Body SecretaryMakePayments makePayment);

        /**
         * This shares the GET "doc" path with getMemberMadePayment, but it also sends
         * society_name and expects a JSON array.
         */
        @Headers("Content-Type: application/json")
        @GET("doc")
        Call<List<Transactions>> getMemberMadePayments(@Query("uid") String uid, @Query("society_name")String societyName);

        @Headers("Content-Type: application/json")
        @GET("docs")
        Call<List<Transactions>> getAllMadePayments(@Query("society_name")String societyName);

        @Headers("Content-Type: application/json")
        @GET("user")
        Call<UserModel> getMemberType(@Query("uid") String uid, @Query("society_name")String societyName);

        @Headers("Content-Type: application/json")
        @GET("unapprovedusers")
        Call<UnApprovedUsersList> getUnApprovedUsersList(@Query("society_name")String societyName);

        /**
         * The status change is sent entirely as query parameters, and the new value is a free
         * string. getMemberStatus reads the stored status back.
         */
        @Headers("Content-Type: application/json")
        @POST("updatememberstatus")
        Call<ResponseBody> updateMemberStatus(@Query("uid")String uid, @Query("society_name")String society_name, @Query("member_status")String value);

        @Headers("Content-Type: application/json")
        @GET("usermemberstatus")
        Call<MemberStatus> getMemberStatus(@Query("uid")String uid, @Query("society_name")String society_name);

        /**
         * Sends the DocStatus body as JSON, and only a raw ResponseBody comes back, so any result
         * must be parsed by the caller.
         */
        @Headers("Content-Type: application/json")
        @POST("verification/doc")
        Call<ResponseBody> updateDocStatus(@Body DocStatus docStatus);

        @Headers("Content-Type: application/json")
        @GET("underreviewdoc")
        Call<UnderReviewCount> getUnderReviewCount(@Query("society_name")String societyName);

        @Headers("Content-Type: application/json")
        @POST("payraisedemand")
        Call<ResponseBody> payRaiseDemand(@Body RaiseDemand raiseDemand);

        /**
         * Reads from the payraisedemand path that payRaiseDemand posts to, filtered by society and
         * flat number rather than uid.
         */
        @Headers("Content-Type: application/json")
        @GET("payraisedemand")
        Call<List<PayDemandMember>> getRaisedPayDemand(@Query("society_name") String societyName, @Query("flat_no") String flatNo);

        @Headers("Content-Type: application/json")
        @GET("getcurrentmonthtransactions")
        Call<List<Transactions>> getCurrentMonthTransactions(@Query("uid") String uid, @Query("society_name")String societyName);

    @Headers("Content-Type: application/json")
    @GET("societyexpenditure")
    Call<TotalPayments> getTotalPayments(@Query("society_name")String societyName, @Query("month")String month, @Query("year")String year);

    /**
     * Takes no parameters, so the request is the same for every user.
     */
    @Headers("Content-Type: application/json")
    @GET("getsocitiesinfo")
    Call<GetSocietyDropDown> getSocietyDropDown();

    /**
     * Uses the same vendor Accept header as uploadMemberPaymentInfo instead of a JSON
     * Content-Type.
     */
    @Headers("Accept: application/vnd.org.jfrog.artifactory.repositories.RemoteRepositoryConfiguration+json")
    @POST("updateuser")
    Call<ResponseBody> updateUserInfo(@Body UpdateUserInfo userInfo);

    @Headers("Content-Type: application/json")
    @GET("societymaintenance")
    Call<SocietyMaintenance> getPaidSocietyMaintenance(@Query("society_name")String societyName, @Query("month")String month, @Query("year")String year);

    @Headers("Content-Type: application/json")
    @GET("subscriptiondetails")
    Call<ListFeatures> getSubscriptionFeatures();

    @Headers("Content-Type: application/json")
    @POST("newsocietysubscription")
    Call<ResponseBody> selectFeatures(@Body SubscribeFeatures sendFeatures);

    /**
     * Gson maps the body to a single Transactions object here, so a JSON array from the server
     * fails conversion and reaches onFailure.
     */
    @Headers("Content-Type: application/json")
    @GET("doc")
    Call<Transactions> getMemberMadePayment(@Query("uid") String uid);

    /**
     * Retrofit repeats flat_numbers once per list element, for example
     * flat_numbers=A1&flat_numbers=B2 for two flats. An empty list adds no flat_numbers parameter
     * at all.
     */
    @Headers("Content-Type: application/json")
    @GET("maintenancenotification")
    Call<MaintenanceSocietyNotification> sendReminderNotify(@Query("society_name")String societyName, @Query("month")String month, @Query("year")String year, @Query("flat_numbers")ArrayList<String> flatNumbers);

    @Headers("Content-Type: application/json")
    @GET("thankyounotification")
    Call<ThankYouNotification> sendThankYouNotify(@Query("month")String month, @Query("year")String year,
                                                  @Query("society_name")String societyName);


    /**
     * Returns the society's users as a JSON array mapped to PhoneBook entries.
     */
    @Headers("Content-Type: application/json")
    @GET("users")
    Call<List<PhoneBook>> getAllUsers(@Query("society_name")String societyName);

    @Headers("Content-Type: application/json")
    @GET("userwithsocietyexpenditure")
    Call<SocietyExpenditure> getUserSocietyExpenditure(@Query("society_name") String societyName, @Query("month") String month,
                                                       @Query("year") String year, @Query("uid") String uid);

    /**
     * The same Notice model that getNoticeBySociety returns is serialized as the request body
     * here.
     */
    @Headers("Content-Type: application/json")
    @POST("notice")
    Call<ResponseBody> uploadMemberNotice(@Body Notice uploadNotices);

    @Headers("Content-Type: application/json")
    @POST("complaint")
    Call<ResponseBody> registerComplaint(@Body RegisterComplaints registerComplaints);

    /**
     * The plural complaints path lists a society's complaints, while the singular complaint path
     * posts a new one.
     */
    @Headers("Content-Type: application/json")
    @GET("complaints")
    Call<List<Complaints>> getComplaintsBySociety(@Query("society_name")String societyName);
}
