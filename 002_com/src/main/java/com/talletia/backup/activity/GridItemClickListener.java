/*
 * Routes a grid tap to FindPagerController.handleItemType, passing the tapped item's type code.
 */
package com.talletia.backup.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class GridItemClickListener implements AdapterView.OnItemClickListener {
    final FindPagerController owner;

    GridItemClickListener(FindPagerController owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, final View view, int position, long id) {
        // Reads from the adapter of owner.currentPage, so it relies on updateNavigation having set
        // that index to the visible page.
        Map<String, Object> item = (Map<String, Object>) owner.gridAdapters[owner.currentPage].getItem(position);
        int itemType = ((Integer) item.get("type")).intValue();
        owner.handleItemType(itemType);
    }
}
