/*
 * Server reply that Gson fills, holding a success string and a rev id.
 */
package com.dormerio.response;

public class CancelPendingModel {
    public String success;
    public int rev_id;
}
