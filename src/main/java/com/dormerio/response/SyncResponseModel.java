/*
 * Outer JSON shape of a sync reply, with the Sync payload in result or an error string.
 */
package com.dormerio.response;

import com.dormerio.structure.Sync;

public class SyncResponseModel {
    public Sync result;
    public String error;

    public Sync getResult() {
        return result;
    }
}
