/*
 * Package-private holder that pairs a list of installed-app records with a stored flag, exposed
 * through plain getters and setters.
 */
package com.hrm.android.market.core;

import java.util.List;

class UpdateModel {

    List<InstalledAppDto> apps;

    /**
     * Defaults to false until setStored is called.
     */
    boolean stored;

    public List<InstalledAppDto> getApps() {
        return apps;
    }

    public void setApps(List<InstalledAppDto> apps) {
        this.apps = apps;
    }

    public boolean isStored() {
        return stored;
    }

    public void setStored(boolean stored) {
        this.stored = stored;
    }

}
