/*
 * Mirrors the nested reply in three levels: code beside data, data holding addresses, and
 * addresses holding the two lists. A caller walks getData().getAddresses() and must check each
 * level for null.
 */
package com.v2.clsdk.api.model;

import com.v2.clsdk.model.DnsDomain;

import java.util.List;

/**
 * Reply of /service/global/address: {"code":200,"data":{"addresses":{"china":[...],"abroad":[...]}}}.
 */
public class GetGlobalDomainsResult {
    private int code;
    /**
     * Null when the reply has no data object.
     */
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private Addresses addresses;

        public Addresses getAddresses() {
            return addresses;
        }
    }

    /**
     * The domain lists for mainland China and for abroad.
     */
    public static class Addresses {
        /**
         * Either list is null when its key is missing, and the lists are returned as they are, not
         * copied.
         */
        private List<DnsDomain> china;
        private List<DnsDomain> abroad;

        public List<DnsDomain> getChina() {
            return china;
        }

        public List<DnsDomain> getAbroad() {
            return abroad;
        }
    }
}
