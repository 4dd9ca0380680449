// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * The conversation input bar: a text field with a send button, and a row with the plugins of
 * the registered extension modules.
 */
public class RongExtension extends LinearLayout {
    private Fragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private IPluginModule pendingPlugin;

    public RongExtension(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Builds the bar for one conversation shown in the fragment.
     */
    public void setConversation(Fragment fragment, final Conversation.ConversationType conversationType, final String targetId) {
        this.fragment = fragment;
        this.conversationType = conversationType;
        this.targetId = targetId;
        Context context = getContext();

        LinearLayout inputRow = new LinearLayout(context);
        final EditText editText = new EditText(context);
        editText.setId(R.id.rc_edit_text);
        inputRow.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button sendButton = new Button(context);
        sendButton.setId(R.id.rc_send_toggle);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                if (TextUtils.isEmpty(text.trim())) {
                    return;
                }
                RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, TextMessage.obtain(text)), null, null, null);
                editText.setText("");
            }
        });
        inputRow.addView(sendButton);
        addView(inputRow);

        LinearLayout pluginRow = new LinearLayout(context);
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            for (final IPluginModule plugin : module.getPluginModules(conversationType)) {
                TextView item = new TextView(context);
                item.setCompoundDrawablesWithIntrinsicBounds(null, plugin.obtainDrawable(context), null, null);
                item.setText(plugin.obtainTitle(context));
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        plugin.onClick(RongExtension.this.fragment, RongExtension.this);
                    }
                });
                pluginRow.addView(item);
            }
        }
        addView(pluginRow);
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /**
     * The result comes back to the plugin through {@link #onActivityPluginResult}.
     */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        // The real kit rejects request codes above 255 and packs the plugin's position into the
        // code's upper bits, so several plugins can wait for results at once. This stub keeps only
        // the latest plugin and passes the request code to the fragment unchanged.
        pendingPlugin = plugin;
        fragment.startActivityForResult(intent, requestCode);
    }

    public void onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        // A result that arrives with no pending plugin is dropped here, whereas the real kit finds
        // the plugin by decoding the request code.
        if (pendingPlugin != null) {
            IPluginModule plugin = pendingPlugin;
            pendingPlugin = null;
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
