/*
 * Holds one parsed bridge request as filled by BridgeJson.parse: action, request type, url, data
 * and theme objects, and for post requests the encrypted body built from the url's query. Several
 * getters are aliases for the same field.
 */
package com.privarex.cljsbridge.protocol;

import org.json.JSONObject;

public class BridgeMessage {

     /** 主题设置*/
     private JSONObject theme;

     /** 功能标识 */
     private String action;

     /** 消息数据 */
     private JSONObject data;

     /** POST请求标识(POST/GET)*/
     private String type;

     /** 请求地址*/
     private String url;

     /** 下一步请求(POST请求使用)*/
     private String nextPostData;

     public JSONObject getTheme() {
         return theme;
     }

     public void setTheme(JSONObject theme) {
         this.theme = theme;
     }

     public String getAction() {
         return action;
     }

     public void setAction(String action) {
         this.action = action;
     }

     public JSONObject getData() {
         return data;
     }

     public void setData(JSONObject data) {
         this.data = data;
     }

     /**
      * getParams, getPayload, getJson and getJsonObject all return this same data object, so a
      * change made through one shows through all.
      */
     public JSONObject getParams() {
         return data;
     }

     public JSONObject getPayload() {
         return data;
     }

     public JSONObject getJson() {
         return data;
     }

     public JSONObject getJsonObject() {
         return data;
     }

     public String getType() {
         return type;
     }

     public void setType(String type) {
         this.type = type;
     }

     /** The request method ("post"/"get"), i.e. {@link #getType()}. */
     public String getMethod() {
         return type;
     }

     public String getUrl() {
         return url;
     }

     public void setUrl(String url) {
         this.url = url;
     }

     /**
      * Filled by BridgeJson parsing only for post-type messages and null otherwise; getPostData
      * and getBody return this same value.
      */
     public String getNextPostData() { return nextPostData; }

     public String getPostData() { return nextPostData; }

     public String getBody() { return nextPostData; }

     public void setNextPostData(String nextPostData) { this.nextPostData = nextPostData; }
 }
