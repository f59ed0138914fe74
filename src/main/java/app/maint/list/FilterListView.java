package app.maint.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.filter.Filter;
import app.res.LayoutIds;

/**
 * Spinner rows of one filter group. Row 0 clears the group's filter; rows 1 and on are the
 * group's filters in their order, so row i shows filter i - 1. The selected row is shown in bold
 * in the drop-down list.
 */
public class FilterListView extends BaseAdapter {
    private static final String CLEAR_LABEL = "All";

    private final Context context;
    private ArrayList<Filter> items;
    private int selectedIndex = 0;

    public FilterListView(Context context, ArrayList<Filter> items) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<>();
    }

    public void select(int index) {
        selectedIndex = index;
    }

    /**
     * Replaces the group's filters, keeping the clear row first.
     */
    public void showItems(ArrayList<Filter> newItems) {
        items = newItems != null ? newItems : new ArrayList<>();
        if (selectedIndex > items.size()) {
            selectedIndex = 0;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size() + 1;
    }

    @Override
    public Filter getItem(int position) {
        return position == 0 ? null : items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position == 0 ? 0 : items.get(position - 1).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = rowView(convertView, parent);
        row.setText(labelAt(position));
        row.setTypeface(Typeface.DEFAULT);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView row = rowView(convertView, parent);
        row.setText(labelAt(position));
        row.setTypeface(position == selectedIndex ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return row;
    }

    private TextView rowView(View convertView, ViewGroup parent) {
        return (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(LayoutIds.spinnerItem, parent, false));
    }

    private String labelAt(int position) {
        return position == 0 ? CLEAR_LABEL : items.get(position - 1).getName();
    }
}
