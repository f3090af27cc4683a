/*
 * Wraps a server cluster record, keeping its extension string and service key and building two
 * cache keys from that service key, the cluster's sort value and its version. The keys name the
 * selected and unselected images that ImageLoadTask fetches. The second constructor sets only the
 * service key, so its keys and extension stay null.
 */
package com.arcsoft.privarex.dhmain2.main.cluster;

import com.v2.clhttpclient.api.model.ListByLocaleInfo;

import java.util.Arrays;
import java.util.List;

public class ClusterItem extends com.arcsoft.privarex.dhmain2.data.model.ClusterItem {

    private String serviceKey;
    private String selectedKey;
    private String unselectedKey;

    private String extension;

    public ClusterItem(ListByLocaleInfo.Cluster cluster) {
        super(cluster);
        extension = cluster.getExtension();
        serviceKey = getCluster().getServiceKey();
        // Example: service key "Life", sort 3 and version 2 give "Life_3_2_selected" here and
        // "Life_3_2_unselected" below.
        selectedKey = getServiceKey2() +"_"+cluster.getSort()+"_"+cluster.getClusterVersion() +"_selected";
        unselectedKey = getServiceKey2() +"_"+cluster.getSort()+"_"+cluster.getClusterVersion() +"_unselected";
    }

    public ClusterItem(String titleId, int sort, String serviceKey) {
        super(titleId, sort, null);
        this.serviceKey = serviceKey;
    }

    public static List<String> getDefaultTabs() {
        return Arrays.asList("Device","Event", "Service","Life","Mine");
    }

    public String getExtension() {
        return extension;
    }

    public String getSelectedKey() {
        return selectedKey;
    }

    public String getUnselectedKey() {
        return unselectedKey;
    }

    public String getServiceKey2() {
        return serviceKey;
    }
}
