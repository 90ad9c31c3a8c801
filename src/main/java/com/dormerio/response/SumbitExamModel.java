/*
 * Server reply that Gson fills, holding success or error, a rev id and a submission token.
 */
package com.dormerio.response;

public class SumbitExamModel {
    public String success;
    public int rev_id;
    public String error;
    public String submission_token;
}
