/*
 * Response wrapper whose data holds a report hint and reason.
 */
package com.talnevio.anteater.model;

public class ReportCodeJsonModel extends BaseJsonModel {

    public ReportCodeModel data;
}
