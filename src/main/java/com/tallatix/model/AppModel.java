/*
 * One app entry: title, screenshot, package name, and optional ad data.
 */
package com.tallatix.model;

import com.tallatix.ad.model.AdMode;

public class AppModel {
    public String title;
    public String screenShot;
    public String pkgName;
    public boolean isad;
    public AdMode ad;
}
