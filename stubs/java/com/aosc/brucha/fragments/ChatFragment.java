// Stand-in for the maker's framework library (com.aosc.brucha), which can't be had: a chat with
// the user in the arguments ("userId", "name"), or the common room when there is none.
package com.aosc.brucha.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aosc.brucha.registration.API;
import com.aosc.brucha.registration.DeviceInfo;
import com.aosc.brucha.registration.DeviceInfoSingleton;
import com.aosc.brucha.registration.Resources;
import com.prilano.R;

import java.util.List;

public class ChatFragment extends BaseFragment {

    static class Message {
        String user_name;
        String text;
    }

    static class ChatMessages {
        List<Message> messages;
    }

    private TextView messagesView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.brucha_chat, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final String userId = args.getString("userId");
        final DeviceInfo me = DeviceInfoSingleton.getInstance().getDeviceInfo();
        ((TextView) view.findViewById(R.id.brucha_chat_with))
                .setText(userId == null ? Resources.chat : Resources.chat + ": " + args.getString("name"));
        messagesView = view.findViewById(R.id.brucha_chat_messages);
        final EditText edit = view.findViewById(R.id.brucha_chat_edit);
        view.findViewById(R.id.brucha_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edit.getText().toString();
                if (text.isEmpty()) return;
                API.prepareRequest("SendChatMessage").putParam("app_user_id", me.user_id)
                        .putParam("user_id", userId).putParam("text", text).execute();
                messagesView.append(me.user_name + ": " + text + "\n");
                edit.setText("");
            }
        });
        API.prepareRequest("GetChatMessages").putParam("app_user_id", me.user_id).putParam("user_id", userId)
                .execute(new API.ApiListener<ChatMessages>() {
                    @Override
                    public void loadComplete(ChatMessages chat) {
                        StringBuilder text = new StringBuilder();
                        for (Message message : chat.messages) {
                            text.append(message.user_name).append(": ").append(message.text).append('\n');
                        }
                        messagesView.setText(text.append(messagesView.getText()));
                    }

                    @Override
                    public void loadError(String error) {
                    }
                });
        return view;
    }
}
