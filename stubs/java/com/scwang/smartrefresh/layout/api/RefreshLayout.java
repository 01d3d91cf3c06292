// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves: only the members this app calls.
package com.scwang.smartrefresh.layout.api;

/** The layout handed to refresh/load-more listeners. The app calls nothing on it. */
public interface RefreshLayout {
}
