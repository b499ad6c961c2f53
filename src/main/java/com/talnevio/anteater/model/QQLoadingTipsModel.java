/*
 * Response wrapper whose data is a plain list of tip strings.
 */
package com.talnevio.anteater.model;

import java.util.List;

public class QQLoadingTipsModel extends BaseJsonModel {

    public List<String> data;
}
