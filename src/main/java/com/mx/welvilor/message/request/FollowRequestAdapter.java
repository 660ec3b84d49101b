package com.mx.welvilor.message.request;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.welvilor.GlideApp;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.module.Message;
import com.next.innovation.takatak.lite.R;

import me.drakeet.multitype.ItemViewBinder;

/**
 * Binds follow-request messages to rows with accept and reject buttons; every click goes to the
 * FollowRequestListener.
 */
public class FollowRequestAdapter extends ItemViewBinder<Message, FollowRequestAdapter.FollowRequestViewHolder> {

    private Activity activity;
    private FollowRequestListener listener;

    public FollowRequestAdapter(Activity activity, FromStack fromStack, FollowRequestListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @NonNull
    @Override
    protected FollowRequestViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.follow_request_item, parent, false);
        return new FollowRequestViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull FollowRequestViewHolder holder, @NonNull Message item) {
        holder.bind(item);
    }

    public class FollowRequestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Message message;
        private ImageView dot;
        private ImageView avatar;
        private TextView nameText;

        public FollowRequestViewHolder(View itemView) {
            super(itemView);
            dot = itemView.findViewById(R.id.dot);
            avatar = itemView.findViewById(com.google.firebase.R.id.icon);
            nameText = itemView.findViewById(com.google.firebase.R.id.title);
            itemView.findViewById(R.id.accept_tv).setOnClickListener(this);
            itemView.findViewById(R.id.reject_tv).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void bind(Message message) {
            // Stored so that clicks act on the message currently bound to this recycled holder.
            this.message = message;
            // Both branches set the dot and the background, so a recycled row never keeps the
            // previous unread look.
            if (message.unread()) {
                dot.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(itemView.getResources().getColor(R.color.c232225));
            } else {
                dot.setVisibility(View.INVISIBLE);
                itemView.setBackgroundColor(itemView.getResources().getColor(android.R.color.transparent));
            }
            if (message.publisher != null) {
                GlideApp.with(itemView).load(message.publisher.avatar)
                        .placeholder(R.drawable.ic_avatar_gray)
                        .error(R.drawable.ic_avatar)
                        .circleCrop()
                        .into(avatar);
                nameText.setText(message.publisher.name);
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.accept_tv:
                    listener.onRespond(message, true);
                    break;
                case R.id.reject_tv:
                    listener.onRespond(message, false);
                    break;
                default:
                    // Any other click, including one on the row itself, is reported as an item
                    // click.
                    listener.onItemClick(message);
                    break;
            }
        }
    }

    public interface FollowRequestListener {
        /**
         * accepted is true for the accept button and false for reject.
         */
        void onRespond(Message message, boolean accepted);

        void onItemClick(Message message);
    }
}
