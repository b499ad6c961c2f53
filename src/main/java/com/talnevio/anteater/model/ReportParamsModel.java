package com.talnevio.anteater.model;

import java.util.List;

/**
 * Report parameter group: a type string and its name and key params.
 */
public class ReportParamsModel {

    public String type;

    public List<ReportParamsInfoModel> params;
}
