/*
 * Empty type with no fields; its instances carry no data.
 */
package com.zalvelor.zalvelor.Responses;

public class RiderResponse {
}
