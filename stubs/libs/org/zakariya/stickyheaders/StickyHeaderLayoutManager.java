/*
 * Stand-in for the stickyheaders library, which no registry serves: a vertical list layout in
 * which section headers scroll with their items.
 */
package org.zakariya.stickyheaders;

import android.support.v7.widget.LinearLayoutManager;

public class StickyHeaderLayoutManager extends LinearLayoutManager {
    public StickyHeaderLayoutManager() {
        super(null);
    }
}
