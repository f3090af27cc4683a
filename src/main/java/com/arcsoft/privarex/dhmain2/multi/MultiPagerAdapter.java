/*
 * Splits a flat item list into pages of rowCount × columnCount items and shows each page in its
 * own RecyclerView inside a ViewPager. The fields items, pages and pageViews are kept parallel by
 * index, and addItem and removeItem rebuild or extend them before refreshing the affected page
 * adapters. Each time a page is instantiated, setupPage gives it a grid adapter, a layout manager,
 * drag reordering that is saved through DeviceManager, and tap handling. A double tap selects a
 * cell in that page's layout manager and records whether it expanded, and toggleExpand later
 * resets the selection to position 0.
 */
package com.arcsoft.privarex.dhmain2.multi;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.privarex.adapter.ViewHolderCreator;
import com.arcsoft.privarex.ui.DragItemTouchHelperCallback;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiPagerAdapter<T> extends PagerAdapter {

    private int rowCount;
    private int columnCount;
    private List<List<T>> pages;
    private List<RecyclerView> pageViews = new ArrayList<>();
    private List<T> items;
    private ValueFormatter<T> idProvider;
    private ViewHolderCreator holderFactory;
    private Context context;
    private LayoutInflater inflater;
    private HashMap<Integer, MultiGridLayoutManager> layoutManagers = new HashMap<>();
    private RecyclerView.ViewHolder pendingHolder;
    private View.OnClickListener itemClickListener;
    private boolean pageFlag;
    private ItemHolderListener pageListener;

    /**
     * Builds the pages eagerly, for example 2×2 with 9 items gives perPageCount 4 and pages [0–3],
     * [4–7], [8].
     */
    public MultiPagerAdapter(Context context, int rowCount, int columnCount, List<T> indexs, ViewHolderCreator holderCreator, ValueFormatter<T> idProvider) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = indexs;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        holderFactory = holderCreator;
        this.idProvider = idProvider;
        int perPageCount = rowCount * columnCount;
        pages = new ArrayList<>();
        int length = indexs != null ? indexs.size() : 0;
        for (int i = 0; i < length; i++) {
            // Item i belongs to page i / perPageCount, and a new page list is opened whenever i is
            // a multiple of perPageCount.
            int pageNo = i / perPageCount;
            if ((i % perPageCount) == 0) {
                pages.add(new ArrayList<T>());
            }
            List<T> page = pages.get(pageNo);
            page.add(indexs.get(i));
        }
        // Float division rounds partial pages up, so 9 items over 4 per page gives ceil(2.25) = 3
        // RecyclerViews.
        int pageCount = (int) Math.ceil(length / (float) perPageCount);
        for (int pageNo = 0; pageNo < pageCount; pageNo++) {
            RecyclerView recyclerView = new RecyclerView(this.context);
            pageViews.add(recyclerView);
        }
    }

    public void removeItem(String deviceId) {
        MultiPlayerSubView holder = getHolderByDeviceId(deviceId);
        if (holder != null) {
            holder.release();
        }
        // The item is matched through equals against a CameraDevice built from the id, so the
        // stored elements' equality decides what is removed.
        items.remove(new CameraDevice(deviceId));
        pages.clear();
        int perPageCount = rowCount * columnCount;
        int length = items.size();
        for (int i = 0; i < length; i++) {
            int pageNo = i / perPageCount;
            if ((i % perPageCount) == 0) {
                List<T> page = new ArrayList<>();
                pages.add(page);
            }
            List<T> page = pages.get(pageNo);
            page.add(items.get(i));
        }

        // Only the last page view is dropped, and the pager is notified so pages are rebuilt,
        // because getItemPosition returns POSITION_NONE.
        if (pageViews.size() > pages.size()) {
            pageViews.remove(pageViews.size() - 1);
            notifyDataSetChanged();
        }

        // This pushes the rebuilt page lists into each existing page's GridAdapter, and pages that
        // were never instantiated have no adapter yet and are skipped.
        length = pageViews.size();
        for (int i = 0; i < length; i++) {
            GridAdapter adapter = (GridAdapter) pageViews.get(i).getAdapter();
            if (adapter != null) {
                adapter.setItems(pages.get(i));
            }
        }
    }

    public void addItem(T item) {
        // Duplicates are ignored, so an item appears at most once.
        if (items.contains(item)) {
            return;
        }
        int perPageCount = rowCount * columnCount;
        // When the current count fills whole pages, for example 8 items at 4 per page, the new
        // item opens a new page and view.
        if ((items.size() % perPageCount) == 0) {
            RecyclerView recyclerView = new RecyclerView(context);
            pageViews.add(recyclerView);
            List<T> page = new ArrayList<>();
            pages.add(page);
            page.add(item);
            notifyDataSetChanged();
        } else {
            // Otherwise the item is appended to the last page and only that page's adapter is
            // refreshed.
            List<T> page = pages.get(pages.size() - 1);
            page.add(item);
            RecyclerView.Adapter adapter = pageViews.get(pages.size() - 1).getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // The item is appended last, so the size check above sees the count before the addition.
        items.add(item);
    }

    /**
     * This returns the index of the first page whose list equals-matches a CameraDevice built from
     * the id, or -1 when none does.
     */
    public int getPositionOf(String deviceId) {
        int length = pages.size();
        for (int i = 0; i < length; i++) {
            List<T> page = pages.get(i);
            if (page.contains(new CameraDevice(deviceId))) {
                return i;
            }
        }
        return -1;
    }

    public void setItemHolderListener(ItemHolderListener listener) {
        pageListener = listener;
    }

    /**
     * This counts page views, while getCount counts page lists, and the two can differ between a
     * rebuild and the next notify.
     */
    public int getPageCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The stored RecyclerView is reused, but setupPage replaces its manager, adapter, drag
        // helper and touch listener on every instantiation.
        RecyclerView view = pageViews.get(position);
        List<T> page = pages.get(position);
        setupPage(position, view, page);
        container.addView(view);
        return view;
    }

    /**
     * Only attached children are checked, at adapter positions 0 to childCount−1 on each page, and
     * each holder is cast to MultiPlayerSubView. The method returns null when no holder's device
     * id matches.
     */
    public MultiPlayerSubView getHolderByDeviceId(String deviceId) {
        for (RecyclerView view : pageViews) {
            int childCount = view.getChildCount();
            for (int i = 0; i < childCount; i++) {
                MultiPlayerSubView holder = (MultiPlayerSubView) view.findViewHolderForAdapterPosition(i);
                if (holder != null && deviceId.equals(holder.getDeviceId())) {
                    return holder;
                }
            }
        }
        return null;
    }

    public List<RecyclerView.ViewHolder> getHolders(int position) {
        // A page index past the last view yields null, and entries in the list can be null where
        // no holder is bound at that position.
        if (position > pageViews.size() - 1) {
            return null;
        }

        RecyclerView view = pageViews.get(position);
        List<RecyclerView.ViewHolder> holders = new ArrayList<RecyclerView.ViewHolder>();
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            holders.add(view.findViewHolderForAdapterPosition(i));
        }
        return holders;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager destroy and re-instantiate every page on each
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    public void setupPage(final int position, final RecyclerView view, final List<T> datas) {
        final MultiGridLayoutManager manager = new MultiGridLayoutManager();
        // The manager is stored by page index and replaced on each setup, and toggleExpand later
        // looks it up by the current page.
        layoutManagers.put(position, manager);
        view.setLayoutManager(manager);
        final GridAdapter<T> adapter = new GridAdapter<>(rowCount, columnCount, datas, holderFactory);
        view.setAdapter(adapter);
        // The drag callback works on this page's list and adapter, and after the drag it sends the
        // formatted id of datas.get(fromPosition) to DeviceManager with both positions. The id
        // stays null when no idProvider is set.
        final ItemTouchHelper touchHelper = new ItemTouchHelper(new DragItemTouchHelperCallback<T>(datas, adapter) {
            @Override
            public void onDragFinished(int fromPosition, int toPosition) {
                super.onDragFinished(fromPosition, toPosition);
                //拖拽结束时保存排序到数据库中
                String deviceId = null;
                if (idProvider != null) {
                    deviceId = idProvider.format(datas != null ? datas.get(fromPosition) : null);
                }
                if (context != null) {
                    DeviceManager.getInstance().switchDeviceOrder(context.getContentResolver(), deviceId, fromPosition, toPosition);
                }
            }
        });
        touchHelper.attachToRecyclerView(view);
        RecyclerItemTouchListener listener = new RecyclerItemTouchListener(view) {

            @Override
            public void onClick() {
                // A tap outside any item-specific handling reaches the page click listener with a
                // null view.
                super.onClick();
                if (itemClickListener != null) {
                    itemClickListener.onClick(null);
                }
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder holder) {

            }

            @Override
            public void onItemDoubleClick(RecyclerView.ViewHolder holder, int position) {
                // The holder is remembered so toggleExpand can report it again, and pageFlag
                // mirrors whether the manager is now expanded.
                pendingHolder = holder;
                manager.selectPosition(position);
                pageFlag = manager.isExpanded();
                if (pageListener != null) {
                    pageListener.onHolderSelected(holder);
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder) {
                // A long press starts a drag through this page's own touch helper.
                touchHelper.startDrag(holder);
            }
        };
        // The view's tag holds the previously added listener, so re-instantiating the reused
        // RecyclerView removes it first and avoids stacking duplicate touch listeners.
        if (view.getTag() != null && view.getTag() instanceof RecyclerItemTouchListener) {
            view.removeOnItemTouchListener((RecyclerView.OnItemTouchListener) view.getTag());
        }
        view.setTag(listener);
        view.addOnItemTouchListener(listener);
    }

    public void setOnPageClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public boolean isExpanded() {
        return pageFlag;
    }

    public void toggleExpand(int current) {
        // The flag is cleared even when the current page was never set up.
        pageFlag = false;
        if (layoutManagers.containsKey(current) && layoutManagers.get(current) != null) {
            // Selecting position 0 resets the page's layout, and a holder saved by a double tap is
            // reported to the listener once and then cleared.
            layoutManagers.get(current).selectPosition(0);
            if (pageListener != null && pendingHolder != null) {
                pageListener.onHolderSelected(pendingHolder);
                pendingHolder = null;
            }
        }
    }

    public boolean hasDevice(String deviceId) {
        // A null item list counts as having no device.
        return items != null && items.contains(new CameraDevice(deviceId));
    }
}
