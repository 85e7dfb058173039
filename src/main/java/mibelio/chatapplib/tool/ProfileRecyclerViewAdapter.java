/*
 * Keeps a wall subject's posts in arrival order and shows each as one TextView cell from
 * item_profile holding the poster's name. Posts are appended with addItemSimple and taken out with
 * remove, which finds them through Message.equals.
 */
package mibelio.chatapplib.tool;

import mibelio.chatapplib.R;
import mibelio.chatapplib.data.Message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts of a wall subject, one cell each showing the poster's name.
 */
public class ProfileRecyclerViewAdapter extends RecyclerView.Adapter<ProfileRecyclerViewAdapter.ViewHolder> {

    private final Context context;
    private final List<Message> items = new ArrayList<>();

    public ProfileRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public void addItemSimple(Message message) {
        items.add(message);
        notifyItemInserted(items.size() - 1);
    }

    public void remove(Message message) {
        // The first post equal in every field is removed and its removal is notified; a post not
        // in the list changes nothing.
        int position = items.indexOf(message);
        if (position >= 0) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast requires item_profile's root view to be a TextView; any other root fails here
        // with a ClassCastException.
        return new ViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.item_profile, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(items.get(position).getUserName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(TextView view) {
            super(view);
            name = view;
        }
    }
}
