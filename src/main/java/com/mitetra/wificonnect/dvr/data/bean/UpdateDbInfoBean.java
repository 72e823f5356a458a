/*
 * Server response that describes available device firmware and database updates.
 */
package com.mitetra.wificonnect.dvr.data.bean;

public class UpdateDbInfoBean extends BasePageBean {

    public UpgradeDivice upgradeDivice;
    public UpdateDB updateDB;

    /**
     * Each entry carries a version, an MD5 checksum and a download link.
     */
    public static class UpgradeInfo {
        public String upgradeVersion;
        public String upgradeData;
        public String MD5SUM;
        public String downloadLink;
    }


    public static class UpgradeDivice {
        public UpgradeInfo upgradeDVR;
        public UpgradeInfo upgradeRD;
    }

    public static class UpdateDB {
        public String DBVers;
        public String MD5SUM;
        public String updateDBLink;
    }


}
