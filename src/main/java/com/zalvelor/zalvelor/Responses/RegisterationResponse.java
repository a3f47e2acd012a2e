/*
 * Holds the status string returned when a device token is registered.
 */
package com.zalvelor.zalvelor.Responses;

public class RegisterationResponse
{
    public String status;

    public RegisterationResponse(String status){
        this.status = status;
    }
}
