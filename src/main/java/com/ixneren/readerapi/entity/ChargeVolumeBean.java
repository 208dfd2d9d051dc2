package com.ixneren.readerapi.entity;

/**
 * Gson bean of the charged-volume reply (ApiResponseParser.parseChargeVolume). No caller reads a
 * member yet; fields are added with their first reader.
 */
public class ChargeVolumeBean {
}
