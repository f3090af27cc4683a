/*
 * Keeps one shared store of album items, split into a cloud map and a local map. Each map is keyed
 * by an owner id (the day key that the loaders pass in) and holds that group's items in the order
 * they were added. Loaders clear a map and then refill it through addCloudItem or addLocalItem.
 * Readers call getItems for a flat or day-grouped list, newest first. removeItems drops deleted
 * items and returns the owner ids of groups that became empty.
 */
package com.arcsoft.privarex.cloudalbum;

import com.arcsoft.privarex.cloudalbum.model.CloudClip;
import com.arcsoft.privarex.cloudalbum.model.CloudClipInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlbumCache {
    private static AlbumCache instance;
    private HashMap<String, List<CloudClipInfo>> cloudItems = new HashMap<>();
    private HashMap<String, List<CloudClipInfo>> localItems = new HashMap<>();

    /**
     * Creates the single instance on the first call and returns that same instance on every later
     * call.
     */
    public static AlbumCache getInstance() {
        if (instance == null) {
            instance = new AlbumCache();
        }
        return instance;
    }

    public void addCloudItem(String key, CloudClipInfo item) {
        addToMap(key, item, cloudItems);
    }

    public void addLocalItem(String key, CloudClipInfo item) {
        addToMap(key, item, localItems);
    }

    /**
     * Copies every group of the chosen map into a new list and sorts it by file time, newest
     * first. Removing entries from the returned list therefore leaves the cache's own lists
     * unchanged, although the items themselves are shared objects.
     */
    public List<CloudClipInfo> getItems(boolean isCloud, boolean group) {
        HashMap<String, List<CloudClipInfo>> cacheMap = isCloud ? cloudItems : localItems;
        List<CloudClipInfo> result = new ArrayList<>();
        Set<Map.Entry<String, List<CloudClipInfo>>> entries = cacheMap.entrySet();

        for (Map.Entry<String, List<CloudClipInfo>> item : entries) {
            result.addAll(item.getValue());
        }

        // Equal times return 0, and HashMap iteration order is unspecified, so items with the same
        // time can come out in any order.
        Collections.sort(result, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                CloudClipInfo info = (CloudClipInfo) o;
                CloudClipInfo another = (CloudClipInfo) o2;
                if (info.getFileTime() > another.getFileTime()) {
                    return -1;
                } else if (info.getFileTime() < another.getFileTime()) {
                    return 1;
                }
                return 0;
            }
        });

        // A header CloudClip (selected true, empty file id, the group's ownerId) is inserted each
        // time the owner id changes along the sorted list. For owners A, A, B this gives [header
        // A, a1, a2, header B, b1]. If one owner's items interleave in time with another owner's
        // items, that owner gets more than one header.
        if (group) {
            List<CloudClipInfo> cloudItems = new ArrayList<>();
            int size = result.size();
            for (int i = 0; i < size; i++) {
                CloudClipInfo groupInfo = result.get(i);
                String ownerId = groupInfo.getOwnerId();
                String lastOwnerId = null;
                if (i > 0) {
                    lastOwnerId = result.get(i - 1).getOwnerId();
                }
                if (i == 0 || !ownerId.equals(lastOwnerId)) {
                    CloudClip group_item = new CloudClip();
                    group_item.selected = true;
                    group_item.ownerId = ownerId;
                    group_item.setFile_id("");
                    cloudItems.add(group_item);
                }
                cloudItems.add(groupInfo);
            }
            return cloudItems;
        } else {
            return result;
        }
    }

    /**
     * For each item, looks up its group by owner id and scans it for an entry with the same file
     * id. When one is found, it removes the passed object from the group and stops scanning that
     * group. A group left empty is taken out of the map, and its owner id is added to the result.
     * Items whose owner has no group, or whose file id matches nothing, are skipped.
     */
    public List<String> removeItems(boolean isCloud, List<CloudClipInfo> cloudClipInfos) {
        HashMap<String, List<CloudClipInfo>> cacheMap = isCloud ? cloudItems : localItems;
        List<String> emptyGroups = new ArrayList<>();
        for (CloudClipInfo cloud_clip : cloudClipInfos) {
            List<CloudClipInfo> group_list = cacheMap.get(cloud_clip.getOwnerId());
            if (group_list == null) {
                continue;
            }
            for (CloudClipInfo item : group_list) {
                if (cloud_clip.getFileId().equals(item.getFileId())) {
                    group_list.remove(cloud_clip);
                    if (group_list.isEmpty()) {
                        emptyGroups.add(cloud_clip.getOwnerId());
                        cacheMap.remove(cloud_clip.getOwnerId());
                    }
                    // Leaving the loop right after the removal keeps the iterator from advancing
                    // over the list it just changed.
                    break;
                }
            }
        }

        return emptyGroups;
    }

    /**
     * The group list is created the first time a key is seen, so each item either joins an
     * existing group or starts a new one. Items are appended without checking for duplicates.
     */
    private void addToMap(String mapKey, CloudClipInfo item, HashMap<String, List<CloudClipInfo>> cacheMap) {
        List<CloudClipInfo> groupList = cacheMap.get(mapKey);
        if (groupList == null) {
            groupList = new ArrayList<>();
            cacheMap.put(mapKey, groupList);
        }
        groupList.add(item);
    }

    /**
     * The cloud loader calls this before refilling, so a reload replaces the previous cloud items
     * instead of adding to them.
     */
    public void clearCloudItems() {
        cloudItems.clear();
    }

    /**
     * The local loader calls this before refilling, so each build holds only the items of that
     * build.
     */
    public void clearLocalItems() {
        localItems.clear();
    }
}
