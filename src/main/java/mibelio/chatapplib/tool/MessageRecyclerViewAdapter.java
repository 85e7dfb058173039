/*
 * Holds the wall's questions in arrival order and binds each one to an item_question row showing
 * its text, its asker's name and its answers. Callers append questions as they arrive and remove
 * them by value, relying on Question.equals so that a question rebuilt from a removed snapshot
 * finds the row that shows it.
 */
package mibelio.chatapplib.tool;

import mibelio.chatapplib.R;
import mibelio.chatapplib.data.Question;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions of the wall, each with its asker's name and its answers.
 */
public class MessageRecyclerViewAdapter extends RecyclerView.Adapter<MessageRecyclerViewAdapter.ViewHolder> {

    private final Context context;
    private final List<Question> items = new ArrayList<>();

    public MessageRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public void addItem(Question question) {
        items.add(question);
        // The question is appended, so its position is the last index; notifying only that insert
        // leaves the other rows bound as they are.
        notifyItemInserted(items.size() - 1);
    }

    public void remove(Question question) {
        // indexOf compares with Question.equals, so the first question equal in every field is
        // taken out; if none matches, the list is unchanged and no notification is sent.
        int position = items.indexOf(question);
        if (position >= 0) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_question, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Question question = items.get(position);
        holder.question.setText(question.getMessage());
        holder.name.setText(question.getUserName());
        // Null answers show as an empty text; answers "yes" and "no" show as two lines, "yes"
        // above "no".
        holder.responses.setText(question.getResponses() == null ? "" : TextUtils.join("\n", question.getResponses()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView question;
        final TextView name;
        final TextView responses;

        ViewHolder(View view) {
            super(view);
            question = view.findViewById(R.id.itemQuestion);
            name = view.findViewById(R.id.itemName);
            responses = view.findViewById(R.id.itemResponses);
        }
    }
}
