/*
 * Generic adapter that serves one item list to both a RecyclerView and a ListView-style
 * AdapterView. Every row is inflated from the single layout id given at construction and bound
 * through the subclass's three-argument onBindViewHolder, whichever widget asks for it. Items live
 * in a private ArrayList copy; the add and replace methods change it and then notify RecyclerView
 * observers. Some of those methods also notify the ListAdapter observers held in a separate
 * DataSetObservable, which RecyclerView's own notify methods do not reach. Mutators return this so
 * calls can be chained.
 */
package io.dcloud.youchat.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import io.dcloud.youchat.view.SmartViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<SmartViewHolder> implements ListAdapter {

    /**
     * Highest position recorded by addAnimate; it starts at -1 so that position 0 counts as new.
     */
    private int mLastPosition = -1;
    private boolean mOpenAnimationEnable = true;
    protected AdapterView.OnItemClickListener mListener;
    private final int mLayoutId;
    /**
     * Holds observers registered through the ListAdapter interface, apart from RecyclerView's own
     * observers, so they only hear notifyListDataSetChanged and notifyDataSetInvalidated.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    private final List<T> mList;

    public BaseRecyclerAdapter(int layoutId) {
        this.setHasStableIds(false);
        mList = new ArrayList<>();
        mLayoutId = layoutId;
    }

    public BaseRecyclerAdapter(Collection<T> collection, int layoutId) {
        this.setHasStableIds(false);
        // Copies the collection, so later changes to the caller's collection do not show up in the
        // list.
        mList = new ArrayList<>(collection);
        mLayoutId = layoutId;
    }

    public BaseRecyclerAdapter(Collection<T> collection, int layoutId, AdapterView.OnItemClickListener listener) {
        this.setHasStableIds(false);
        this.setOnItemClickListener(listener);
        mList = new ArrayList<>(collection);
        mLayoutId = layoutId;
    }
    /**
     * Advances mLastPosition only when animation is enabled and the position is beyond any seen
     * before; e.g. with mLastPosition 4, position 3 leaves it at 4 and position 7 raises it to 7.
     * No animation is started here.
     */
    private void addAnimate(SmartViewHolder holder, int position) {
        if (mOpenAnimationEnable && mLastPosition < position) {
            mLastPosition = position;
        }
    }
    @Override
    public SmartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so the parent's layout params apply without adding the
        // view, and hands the holder the listener current at creation time.
        return new SmartViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false), mListener);
    }
    /**
     * Subclasses bind one item here; dataBean is null when position is at or beyond the list size.
     */
    protected abstract void onBindViewHolder(SmartViewHolder holder, T dataBean, int position);

    @Override
    public void onBindViewHolder(SmartViewHolder holder, int position) {
        // Every holder is marked non-recyclable, so RecyclerView does not put bound holders back
        // into its pool for reuse.
        holder.setIsRecyclable(false);
        onBindViewHolder(holder, position < mList.size() ? mList.get(position) : null, position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onViewAttachedToWindow(SmartViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Uses the layout position at the moment the view is attached to the window.
        addAnimate(holder, holder.getLayoutPosition());
    }

    /**
     * 设置 item 是否具有动画效果
     *
     * @param openAnimationEnable 是否打开了动画
     */
    public void setOpenAnimationEnable(boolean openAnimationEnable) {
        mOpenAnimationEnable = openAnimationEnable;
    }
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }
    public void notifyListDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    public void notifyDataSetInvalidated() {
        mDataSetObservable.notifyInvalidated();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SmartViewHolder holder;
        // Reuses the holder stored in the tag of a recycled view; on first use it creates one
        // through the RecyclerView path and tags the view, so both widgets share the same binding
        // code.
        if (convertView != null) {
            holder = (SmartViewHolder) convertView.getTag();
        } else {
            holder = onCreateViewHolder(parent, getItemViewType(position));
            convertView = holder.itemView;
            convertView.setTag(holder);
        }
        // The ListView path has no RecyclerView position bookkeeping, so the holder is given its
        // row directly before binding.
        holder.setPosition(position);
        onBindViewHolder(holder,position);
        addAnimate(holder, position);
        return convertView;
    }
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list, unlike the
        // RecyclerView bind path, which passes null instead.
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public T get(int position) {
        return mList.get(position);
    }
    public BaseRecyclerAdapter<T> setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
        return this;
    }
    public BaseRecyclerAdapter<T> refresh() {
        this.notifyListDataSetChanged();
        return this;
    }
    public BaseRecyclerAdapter<T> loadMore(Collection<T> collection) {
        // Appends and then notifies both observer sets; notifyDataSetChanged rebinds every
        // RecyclerView row, not only the new range.
        mList.addAll(collection);
        this.notifyDataSetChanged();
        this.notifyListDataSetChanged();
        return this;
    }

    public BaseRecyclerAdapter<T> insert(Collection<T> collection) {
        // Prepends in order; e.g. [c, d] with collection [a, b] becomes [a, b, c, d], and
        // positions 0 to 1 are reported inserted.
        mList.addAll(0, collection);
        this.notifyItemRangeInserted(0,collection.size());
        this.notifyListDataSetChanged();
        return this;
    }

    public BaseRecyclerAdapter<T> insertFirst(Collection<T> collection) {
        // Same as insert, except that ListAdapter observers are not told.
        mList.addAll(0, collection);
        this.notifyItemRangeInserted(0,collection.size());
        return this;
    }

    public BaseRecyclerAdapter<T> insertLast(Collection<T> collection) {
        // Starting at the old size reports the range right after the last existing item; e.g. 5
        // items plus 3 new ones report positions 5 to 7.
        int start = mList.size();
        mList.addAll(start, collection);
        this.notifyItemRangeInserted(start,collection.size());
        return this;
    }

    public BaseRecyclerAdapter<T> reloadItemByPosition(int position) {
        // Only rebinds the row; the stored item is left unchanged.
        this.notifyItemRangeChanged(position,1);
        return this;
    }

    public BaseRecyclerAdapter<T> reloadItemByPosition(T item, int position){
        // position must lie within 0 to size-1, because List.set replaces an item and never grows
        // the list.
        mList.set(position,item);
        this.notifyItemRangeChanged(position,1);
        return this;
    }
}
