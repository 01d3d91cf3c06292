// Stand-in for RongCloud IMKit's UnReadMessageManager (not served by any registry): the unread-count observer type (observers are added with RongIM.addUnReadMessageCountChangedObserver).
package io.rong.imkit.manager;

public class UnReadMessageManager {
    private UnReadMessageManager() {
    }

    public interface IUnReadMessageObserver {
        void onCountChanged(int count);
    }
}
