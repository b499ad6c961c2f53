/*
 * Response wrapper holding a list of comparison data fields.
 */
package com.talnevio.anteater.model;

import java.util.List;

public class CompareJsonModel extends BaseJsonModel {

    public List<CompareModel> data;
}
