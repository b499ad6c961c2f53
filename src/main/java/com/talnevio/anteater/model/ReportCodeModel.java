/*
 * Two strings: hint and data, documented as reason id and details.
 */
package com.talnevio.anteater.model;

public class ReportCodeModel {

    /**
     * 举报理由 id
     */
    public String hint;

    /**
     * 具体原因
     */

    public String data;
}
