/*
 * Holds a list of recommended apps plus a getMore string.
 */
package com.tallatix.model;

import java.util.List;

public class AppInfoModel {
    public List<AppModel> recBeans;
    public String getMore;

}
