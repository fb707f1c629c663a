package com.ixrodor.ramzan.models;

import java.util.List;

/**
 * A Places nearby-search answer: status is "OK", "ZERO_RESULTS" or an error code.
 */
public class ApiResponse {

    private String status;
    private List<Result> results;

    public String getStatus() {
        return status;
    }

    public List<Result> getResults() {
        return results;
    }
}
