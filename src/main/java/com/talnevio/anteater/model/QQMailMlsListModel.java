/*
 * Holds the mls list of mail entries, each wrapping one info block.
 */
package com.talnevio.anteater.model;

import java.util.List;

public class QQMailMlsListModel {

    public List<QQMailMlsModel> mls;
}
