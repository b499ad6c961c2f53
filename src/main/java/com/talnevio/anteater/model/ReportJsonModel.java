package com.talnevio.anteater.model;

import java.util.ArrayList;

/**
 * Response wrapper holding a list of report form entries.
 */
public class ReportJsonModel extends BaseJsonModel {

    public ArrayList<ReportModel> data;
}
