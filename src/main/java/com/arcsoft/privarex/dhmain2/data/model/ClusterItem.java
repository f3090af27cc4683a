/*
 * Wraps either a server cluster or a locally built entry, and the constructor used decides which.
 * Every cluster-based getter checks for null, so a local entry returns null or false from them
 * instead of failing. compareTo lets lists of both kinds be sorted together by the cluster sort
 * value.
 */
package com.arcsoft.privarex.dhmain2.data.model;

import android.view.View;

import com.v2.clhttpclient.api.model.ListByLocaleInfo;

/**
 * One entry of a page built from the server config (a bottom tab, a Mine banner or service): a
 * server cluster with its text, logo and link, or a local entry with a title, an icon resource and
 * its own click listener.
 */
public class ClusterItem implements Comparable<ClusterItem> {

    /**
     * Set only by the one-argument constructor; the local constructors leave it null.
     */
    private ListByLocaleInfo.Cluster cluster;
    /**
     * Copied from the cluster at construction, so a later change to the cluster's message does not
     * show here.
     */
    private String message;
    /**
     * The icon resource of a local entry; 0 for a server cluster, which brings its logo URL.
     */
    private int position;
    private boolean highlighted;
    /**
     * Only local entries carry a listener; it is null for a server cluster.
     */
    private View.OnClickListener clickListener;

    /**
     * A null cluster throws NullPointerException here.
     */
    public ClusterItem(ListByLocaleInfo.Cluster cluster) {
        this.cluster = cluster;
        this.message = cluster.getMessage();
    }

    public ClusterItem(String message, int position, View.OnClickListener clickListener) {
        // Local entries are not highlighted unless the four-argument form says so.
        this(message, position, false, clickListener);
    }

    public ClusterItem(String message, int position, boolean highlighted, View.OnClickListener clickListener) {
        this.message = message;
        this.position = position;
        this.highlighted = highlighted;
        this.clickListener = clickListener;
    }

    /**
     * Null for a local entry.
     */
    public ListByLocaleInfo.Cluster getCluster() {
        return cluster;
    }

    public String getMessage() {
        return message;
    }

    public String getLogoUrl() {
        return cluster == null ? null : cluster.getLogoUrl();
    }

    public String getLinkUrl() {
        return cluster == null ? null : cluster.getLinkUrl();
    }

    /**
     * True when the link is an activity id to be resolved into a page URL (link type 1) rather
     * than a page URL itself.
     */
    public boolean getLinkTypeFlag() {
        return cluster != null && cluster.getLinkType() == 1;
    }

    /**
     * The page of this entry must first be looked up from its activity id; same as
     * {@link #getLinkTypeFlag()}.
     */
    public boolean needsFetch() {
        return getLinkTypeFlag();
    }

    /**
     * The link of this entry; same as {@link #getLinkUrl()}.
     */
    public String getUrl() {
        return getLinkUrl();
    }

    public int getPosition() {
        return position;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public boolean getHighlighted() {
        return highlighted;
    }

    /**
     * Server clusters are ordered by their sort value, lowest first; local entries sort as 0.
     */
    @Override
    public int compareTo(ClusterItem other) {
        // Local entries count as 0, so they sort before clusters with a positive sort value and
        // after negative ones: sorts 3, local, -1 order as -1, local, 3.
        int sort = cluster == null ? 0 : cluster.getSort();
        int otherSort = other.cluster == null ? 0 : other.cluster.getSort();
        // Explicit comparison avoids the overflow that subtracting two ints can cause.
        return sort < otherSort ? -1 : (sort == otherSort ? 0 : 1);
    }
}
