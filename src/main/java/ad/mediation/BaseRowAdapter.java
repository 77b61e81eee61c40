/*
 * Leaves row creation, item lookup and binding to subclasses; getView reuses a recycled row or
 * creates one for the position's view type, then binds the item to it on every call.
 */
package ad.mediation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The test suite's list adapters: a row is created once per view type and bound to its item.
 */
public abstract class BaseRowAdapter<T> extends BaseAdapter {
    private final LayoutInflater inflater;

    public BaseRowAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public abstract View createView(LayoutInflater inflater, int viewType, ViewGroup parent);

    public abstract T itemAt(int position);

    public abstract void bindView(View view, T item);

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView hands back a recycled row only of the same view type, so reusing it needs no
        // type check.
        View view = convertView != null ? convertView : createView(inflater, getItemViewType(position), parent);
        bindView(view, itemAt(position));
        return view;
    }
}
