package com.talnevio.anteater.model;

import java.util.List;

/**
 * Holds the list of report parameter groups under data.
 */
public class ReportParamsListModel {

    public List<ReportParamsModel> data;
}
