/*
 * Models a reply about a device's current paid service. It holds a string fail flag and message,
 * the device id, a nested CurrentServiceBean with billing, period and identity fields, and that
 * bean's own ServiceInfoBean with plan pricing and limits. The top-level serviceInfo and
 * standbyService are untyped (Object and List<?>), so callers must cast or inspect them. Nothing
 * is validated or defaulted, so unset fields read null, or 0 for the float prices.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

public class CurrentServiceResult {


    /**
     * Typed nested block; null until set, so callers check it before reading billing or plan
     * fields.
     */
    private CurrentServiceBean currentService;
    private String deviceId;
    /**
     * A String rather than an int here, and null when unset, so numeric checks need parsing first.
     */
    private String failflag;
    private String failmsg;
    /**
     * Untyped Object, separate from the typed serviceInfo inside CurrentServiceBean; setting
     * either one leaves the other unchanged.
     */
    private Object serviceInfo;
    /**
     * Wildcard list: elements come back as Object, so reading them needs casts, and only null can
     * be added through this type.
     */
    private List<?> standbyService;

    public CurrentServiceBean getCurrentService() {
        return currentService;
    }

    public void setCurrentService(CurrentServiceBean currentService) {
        this.currentService = currentService;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFailflag() {
        return failflag;
    }

    public void setFailflag(String failflag) {
        this.failflag = failflag;
    }

    public String getFailmsg() {
        return failmsg;
    }

    public void setFailmsg(String failmsg) {
        this.failmsg = failmsg;
    }

    public Object getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(Object serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<?> getStandbyService() {
        return standbyService;
    }

    public void setStandbyService(List<?> standbyService) {
        this.standbyService = standbyService;
    }

    /**
     * Non-static inner class, so creating an instance needs an enclosing CurrentServiceResult.
     */
    public class CurrentServiceBean {

        private String autopayment;
        /**
         * Amounts, dates, card text and status here are all strings kept exactly as supplied; no
         * parsing or format check happens in this bean.
         */
        private String billingamount;

        public String getFaceModel() {
            return faceModel;
        }

        public void setFaceModel(String faceModel) {
            this.faceModel = faceModel;
        }

        private String creditcards;
        private String nextpaymentdate;
        private String orderid;
        private String paymenttype;
        private String faceModel;
        private String recordingModel;
        private String renewprice;
        /**
         * Typed plan details, independent of the outer result's untyped serviceInfo.
         */
        private ServiceInfoBean serviceInfo;
        private String serviceid;
        private String servicetype;
        private String status;
        /**
         * Start and end times are plain strings, so ordering or comparing them is left to callers.
         */
        private String starttime;
        private String endtime;
        /**
         * deviceid and did are separate fields, and neither is linked to the outer deviceId;
         * setting one leaves the others unchanged.
         */
        private String deviceid;
        private String did;

        public String getAutopayment() {
            return autopayment;
        }

        public void setAutopayment(String autopayment) {
            this.autopayment = autopayment;
        }

        public String getBillingamount() {
            return billingamount;
        }

        public void setBillingamount(String billingamount) {
            this.billingamount = billingamount;
        }

        public String getNextpaymentdate() {
            return nextpaymentdate;
        }

        public void setNextpaymentdate(String nextpaymentdate) {
            this.nextpaymentdate = nextpaymentdate;
        }

        public String getOrderid() {
            return orderid;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }

        public String getPaymenttype() {
            return paymenttype;
        }

        public void setPaymenttype(String paymenttype) {
            this.paymenttype = paymenttype;
        }

        public String getRecordingModel() {
            return recordingModel;
        }

        public void setRecordingModel(String recordingModel) {
            this.recordingModel = recordingModel;
        }

        public String getRenewprice() {
            return renewprice;
        }

        public void setRenewprice(String renewprice) {
            this.renewprice = renewprice;
        }

        /**
         * Returns the nested bean itself, so setters called on it change this bean's state.
         */
        public ServiceInfoBean getServiceInfo() {
            return serviceInfo;
        }

        public void setServiceInfo(ServiceInfoBean serviceInfo) {
            this.serviceInfo = serviceInfo;
        }

        public String getServiceid() {
            return serviceid;
        }

        public void setServiceid(String serviceid) {
            this.serviceid = serviceid;
        }

        public String getServicetype() {
            return servicetype;
        }

        public void setServicetype(String servicetype) {
            this.servicetype = servicetype;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCreditcards() {
            return creditcards;
        }

        public void setCreditcards(String creditcards) {
            this.creditcards = creditcards;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getDeviceid() {
            return deviceid;
        }

        public void setDeviceid(String deviceid) {
            this.deviceid = deviceid;
        }

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        /**
         * Doubly nested non-static class: creating one needs a CurrentServiceBean, which in turn
         * needs a CurrentServiceResult.
         */
        public class ServiceInfoBean {

            private String currency;
            /**
             * dvrday, limited, savedclips and servicetime are strings, not numbers, so callers
             * parse them before any arithmetic.
             */
            private String dvrday;
            private String limited;
            private String order;
            /**
             * The two prices are floats while every other field is a string. A float keeps about
             * seven significant digits, so a value such as 19.99 is held only as a close
             * approximation.
             */
            private float prePrice;
            private float price;
            private String savedclips;
            /**
             * serviceid and servicetype repeat names used in the enclosing bean, but they are
             * separate fields with their own values.
             */
            private String serviceid;
            private String servicename;
            private String servicetime;
            private String servicetype;

            public String getCurrency() {
                return currency;
            }

            public void setCurrency(String currency) {
                this.currency = currency;
            }

            public String getDvrday() {
                return dvrday;
            }

            public void setDvrday(String dvrday) {
                this.dvrday = dvrday;
            }

            public String getLimited() {
                return limited;
            }

            public void setLimited(String limited) {
                this.limited = limited;
            }

            public String getOrder() {
                return order;
            }

            public void setOrder(String order) {
                this.order = order;
            }

            public float getPrePrice() {
                return prePrice;
            }

            public void setPrePrice(float prePrice) {
                this.prePrice = prePrice;
            }

            public float getPrice() {
                return price;
            }

            public void setPrice(float price) {
                this.price = price;
            }

            public String getSavedclips() {
                return savedclips;
            }

            public void setSavedclips(String savedclips) {
                this.savedclips = savedclips;
            }

            public String getServiceid() {
                return serviceid;
            }

            public void setServiceid(String serviceid) {
                this.serviceid = serviceid;
            }

            public String getServicename() {
                return servicename;
            }

            public void setServicename(String servicename) {
                this.servicename = servicename;
            }

            public String getServicetime() {
                return servicetime;
            }

            public void setServicetime(String servicetime) {
                this.servicetime = servicetime;
            }

            public String getServicetype() {
                return servicetype;
            }

            public void setServicetype(String servicetype) {
                this.servicetype = servicetype;
            }
        }
    }
}
