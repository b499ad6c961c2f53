package com.talnevio.anteater.model;

/**
 * Name and key pair for one report parameter.
 */
public class ReportParamsInfoModel {

    public String name;

    public String key;
}
