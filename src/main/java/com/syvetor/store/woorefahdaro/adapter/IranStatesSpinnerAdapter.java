package com.syvetor.store.woorefahdaro.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.syvetor.store.woorefahdaro.AppContainer;
import com.syvetor.store.woorefahdaro.R;
import com.syvetor.store.woorefahdaro.model.State;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows Iran's provinces by name; its items are the container's State objects, in their order.
 */
public class IranStatesSpinnerAdapter extends ArrayAdapter<State> {

    public IranStatesSpinnerAdapter(Context context) {
        super(context, R.layout.line_item_qty_spinner, android.R.id.text1, ((AppContainer) context.getApplicationContext()).getStates());
        setDropDownViewResource(R.layout.line_item_qty_spinner_item);
    }

    /**
     * The provinces' ids, in the adapter's order.
     */
    public List<String> getKeys() {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            keys.add(getItem(i).getId());
        }
        return keys;
    }
}
