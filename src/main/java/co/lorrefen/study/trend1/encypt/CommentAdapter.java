/*
 * Shows a list of message strings, newest first. Every row is labeled with the same profile name,
 * read once when the adapter is built.
 */
package co.lorrefen.study.trend1.encypt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.util.AppManager;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    String name;
    List<String> messages;
    private Context context;

    public CommentAdapter(Context context, List<String> messageModels) {
        this.context = context;
        this.messages = messageModels;
        // The name is read only here, so a profile name changed later appears only in a newly
        // built adapter.
        this.name = new AppManager(context).getProfileName();
    }

    @NonNull
    @Override
    public CommentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_comment, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentAdapter.ViewHolder holder, int position) {
        String message = messages.get(position);
        // Each row gets this single name whatever the message, since no per-message sender is
        // stored.
        holder.nameTextView.setText(name);
        holder.messageTextView.setText(message);
    }

    @Override
    public int getItemCount() {
        return messages != null ? messages.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTextView, messageTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.nameTextView);
            messageTextView = itemView.findViewById(R.id.messageTextView);
        }
    }

    public void addMessage(String message) {
        if (messages != null) {
            // Inserts at index 0 so the newest message is the top row, then redraws the whole
            // list. When the list is null, the message is dropped and nothing changes.
            messages.add(0, message);
            notifyDataSetChanged();
        }
    }
}
