// Stand-in for RongCloud IMKit's ConversationFragment (not served by any registry): a plain conversation screen listing the stored messages of the host activity's conversation, with the input bar.
package io.rong.imkit.conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.rong.imkit.IMCenter;
import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.LocalMessageStore;
import io.rong.imlib.model.Message;

import java.util.Collections;
import java.util.List;

/**
 * While it is shown (resumed) its conversation stays read: on resume and after every change to the store it
 * calls IMCenter.clearMessagesUnreadStatus. Inflates the app's layout "rc_conversation_fragment" (looked up by
 * name in the host package; without it, a list above an input bar). The first RecyclerView in it becomes mList
 * and the first RongExtension the input bar. The conversation is the host activity's extras "ConversationType"
 * (type name, any case) and "targetId"; its stored messages are listed oldest first and the list follows every
 * change to the store.
 */
public class ConversationFragment extends Fragment {
    protected RecyclerView mList;
    protected RecyclerView.Adapter<?> mAdapter;

    private final MessageListAdapter adapter = new MessageListAdapter();
    private final Runnable onStoreChanged = new Runnable() {
        @Override
        public void run() {
            refresh();
            if (isResumed()) IMCenter.getInstance().clearMessagesUnreadStatus(conversationType, targetId);
        }
    };
    private RongExtension extension;
    private Conversation.ConversationType conversationType;
    private String targetId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int layout = context.getResources().getIdentifier("rc_conversation_fragment", "layout", context.getPackageName());
        View root;
        if (layout != 0) {
            root = inflater.inflate(layout, container, false);
        } else {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(new RecyclerView(context), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            column.addView(new RongExtension(context, null), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root = column;
        }
        mList = find(root, RecyclerView.class);
        if (mList == null) mList = new RecyclerView(context);
        if (mList.getLayoutManager() == null) mList.setLayoutManager(new LinearLayoutManager(context));
        mList.setAdapter(adapter);
        mAdapter = adapter;
        extension = find(root, RongExtension.class);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        Intent intent = activity == null ? null : activity.getIntent();
        if (intent != null) {
            targetId = intent.getStringExtra("targetId");
            String typeName = intent.getStringExtra("ConversationType");
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                if (type.getName().equalsIgnoreCase(typeName) || type.name().equalsIgnoreCase(typeName)) {
                    conversationType = type;
                }
            }
        }
        if (extension != null) extension.bind(this, conversationType, targetId);
        LocalMessageStore.addChangeListener(onStoreChanged);
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        IMCenter.getInstance().clearMessagesUnreadStatus(conversationType, targetId);
    }

    @Override
    public void onDestroyView() {
        LocalMessageStore.removeChangeListener(onStoreChanged);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (extension != null) extension.onActivityPluginResult(requestCode, resultCode, data);
    }

    private void refresh() {
        List<Message> messages = RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, -1,
                Integer.MAX_VALUE);
        Collections.reverse(messages);
        adapter.setMessages(messages);
        if (!messages.isEmpty()) mList.scrollToPosition(messages.size() - 1);
    }

    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
