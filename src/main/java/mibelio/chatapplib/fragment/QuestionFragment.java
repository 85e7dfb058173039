/*
 * Shows a community wall of questions with suggested answers and lets the user post one.
 * onCreateView builds the form, which starts with one answer field; more fields can be added and
 * all are tracked in textEditList. It attaches a ChildEventListener to the 35 most recent entries
 * under wall/questions by date, which feeds MessageRecyclerViewAdapter with Question objects and
 * removes them when children go away. Posts from ids in Preferences.blockedUsers or signaledUsers
 * are skipped. The send button collects the texts and hands them to sendMessage, which validates
 * them and pushes the question; onDestroy detaches the listener.
 */
package mibelio.chatapplib.fragment;

import mibelio.chatapplib.R;
import mibelio.chatapplib.data.Preferences;
import mibelio.chatapplib.data.Question;
import mibelio.chatapplib.tool.MessageRecyclerViewAdapter;
import mibelio.chatapplib.tool.Restriction;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ServerValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Sharing questions with the community.
 *
 */
public class QuestionFragment extends Fragment
{
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Starts at 1, is replaced by the argument, and is forced to 2 on large and extra-large
     * screens.
     */
    private int mColumnCount = 1;

    private LinearLayout responsesLayout;
    private EditText questionEdit;
    private ImageButton addResponsesButton;

    private ChildEventListener eventListener;
    private MessageRecyclerViewAdapter adapter;

    /**
     * Holds every answer field that has existed for the current view, including fields later
     * detached from the layout.
     */
    private final List<EditText> textEditList=new ArrayList<>();

    private SwipeRefreshLayout mSwipe;

    private DatabaseReference wallQuestionRef;

    public QuestionFragment() { }

    /**
     * The column count travels in the arguments so it survives the fragment being recreated.
     */
    public static QuestionFragment newInstance(int columnCount) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        TextView t = getActivity().findViewById(R.id.textViewTitle);
        if (t != null)
            t.setText(R.string.title_question);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_question_list, container, false);

        setHasOptionsMenu(true);


        Button sendButton = view.findViewById(R.id.wallSendButton);
        addResponsesButton=view.findViewById(R.id.addResponseButton);

        responsesLayout=view.findViewById(R.id.responseLayout);

        questionEdit=view.findViewById(R.id.questionTextEdit);

        final EditText responseEdit=view.findViewById(R.id.responseTextEdit);
        // The XML response field is the first entry of the list. Fields added at runtime are
        // appended after it. A view made again starts a new list.
        textEditList.clear();
        textEditList.add(responseEdit);

        mSwipe = view.findViewById(R.id.swipe);

        RecyclerView mRecyclerView=view.findViewById(R.id.recyclerView);

        wallQuestionRef = FirebaseDatabase.getInstance().getReference(Preferences.APPBASENAME + "/wall/questions");

        sendButton.setOnClickListener(v ->
        {
            final String question=questionEdit.getText().toString().trim();

            final List<String> responses=new ArrayList<String>();
            String res;
            // Empty fields are dropped, so fields holding "yes", "" and "no" give ["yes", "no"].
            for(EditText text : textEditList)
            {
                res=text.getText().toString().trim();

                if(res.isEmpty())
                    continue;

                responses.add(res);
            }

            // A rejected question keeps the texts for the user to mend.
            if(!sendMessage(question,responses))
                return;

            questionEdit.setText("");
            // Every field is detached and emptied, and callOnClick adds one fresh field. The
            // detached fields remain in textEditList, but since they are empty they are skipped at
            // the next send.
            for(EditText text : textEditList)
            {
                responsesLayout.removeView(text);
                text.setText("");
            }
            addResponsesButton.callOnClick();
        });

        // Each new field goes both into the layout and into textEditList, which is what the send
        // button reads.
        addResponsesButton.setOnClickListener(v -> {
            EditText text=new EditText(getActivity());

            text.setHint(R.string.response_waited);
            text.setSingleLine();
            responsesLayout.addView(text);
            textEditList.add(text);
        });

        // Set the adapter
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            mColumnCount = 2;
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
            mColumnCount = 2;

        if (mColumnCount <= 1) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), mColumnCount));
        }
        mRecyclerView.setAdapter(adapter=new MessageRecyclerViewAdapter(getActivity()));
        mRecyclerView.setHasFixedSize(true);

        // A view made again drops the listener of the view before; removing it from the reference
        // also takes it off the query, as in onDestroy.
        if(eventListener!=null)
            wallQuestionRef.removeEventListener(eventListener);

        eventListener = new ChildEventListener()
        {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s)
            {
                Log.i("Database","getValue:"+dataSnapshot);

                String userFire=dataSnapshot.child("userFireID").getValue(String.class);
                String userName=dataSnapshot.child("userName").getValue(String.class);
                String message=dataSnapshot.child("question").getValue(String.class);

                String key=dataSnapshot.getKey();

                //Remove for block
                if( Preferences.blockedUsers.contains(userFire) || Preferences.signaledUsers.contains(userFire))
                    return;

                // The anonymous subclass keeps the List<String> type, which Firebase needs to
                // deserialize a generic list.
                GenericTypeIndicator<List<String>> t = new GenericTypeIndicator<List<String>>() {};

                List<String> responses=dataSnapshot.child("responses").getValue(t);

                // The stored date is the epoch-millisecond value the server wrote in place of
                // ServerValue.TIMESTAMP.
                Date date=new Date(dataSnapshot.child("date").getValue(Long.class));

                Question question=new Question(key, userFire,userName,message, responses,date);

                adapter.addItem(question);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

                Log.d("Database","getValue:"+dataSnapshot);

                // A Question is rebuilt from the removed snapshot with the same fields as in
                // onChildAdded and handed to adapter.remove.
                String key=dataSnapshot.getKey();

                String userFire=dataSnapshot.child("userFireID").getValue(String.class);
                String userName=dataSnapshot.child("userName").getValue(String.class);
                String message=dataSnapshot.child("question").getValue(String.class);


                GenericTypeIndicator<List<String>> t = new GenericTypeIndicator<List<String>>() {};

                List<String> responses=dataSnapshot.child("responses").getValue(t);

                Date date=new Date(dataSnapshot.child("date").getValue(Long.class));

                Question question=new Question(key, userFire,userName,message, responses,date);

                adapter.remove(question);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) { }

            @Override
            public void onCancelled(DatabaseError databaseError) { }
        };

        // The query covers the 35 newest questions by date; when a newer one arrives, the oldest
        // leaves that window and is reported through onChildRemoved.
        wallQuestionRef.orderByChild("date").limitToLast(35).addChildEventListener(eventListener);

        // Refreshing only redraws the adapter's current items; it does not query the database
        // again.
        mSwipe.setOnRefreshListener(() ->
        {
            adapter.notifyDataSetChanged();
            mSwipe.setRefreshing(false);
        });

        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.question_menu, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId()==R.id.menuHelp)
        {
            AlertDialog.Builder helpBuilder = new AlertDialog.Builder(getActivity());
            helpBuilder.setTitle(R.string.question);
            helpBuilder.setMessage(R.string.question_explanation);
            AlertDialog di = helpBuilder.create();
            di.show();

            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only after pushing. Each check, in order, returns false with a toast: a
     * question shorter than 2 characters, a null or empty answer list, a question rejected by the
     * strict restriction, a true result from Restriction.checkDate, any answer rejected by the
     * strict restriction, or only empty answers.
     */
    private boolean sendMessage(final String qMessage, final List<String> responses){

        if (qMessage == null || qMessage.length()<2 || responses == null || responses.isEmpty())
        {
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (Restriction.isNotAcceptedStrict(qMessage)) {

            Toast.makeText(getContext(), R.string.restrictionError, Toast.LENGTH_SHORT).show();
            return false;

        }

        if(Restriction.checkDate())
        {
            Toast.makeText(getContext(), R.string.dateError, Toast.LENGTH_SHORT).show();
            return false;
        }

        // The date is stored before the answers are checked, so it is already saved when a later
        // check in this method rejects the post.
        Preferences.saveDate(getActivity());

        // The send button passes only non-empty answers, so this flag only catches lists that hold
        // nothing but empty strings.
        boolean empty=true;
        for(String answer : responses)
        {
            if(!answer.isEmpty())
                empty=false;

            if (Restriction.isNotAcceptedStrict(answer)) {

                Toast.makeText(getContext(), R.string.restrictionError, Toast.LENGTH_SHORT).show();
                return false;

            }

        }

        if(empty)
        {
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Author details come from Preferences together with the question, its answers and the
        // device language.
        Map<String,Object> qMap=new HashMap<>();
        qMap.put("userFireID",Preferences.id);
        qMap.put("userName",Preferences.userName);
        qMap.put("userPlace",Preferences.userPlace);
        qMap.put("userAge",Preferences.userAge);
        qMap.put("sex",Preferences.userSex);

        qMap.put("question",qMessage);
        qMap.put("responses",responses);

        qMap.put("lang",Locale.getDefault().getLanguage());

        // The server replaces this placeholder with its own time, and onChildAdded reads that time
        // back as a Long.
        qMap.put("date", ServerValue.TIMESTAMP);

        // push() adds a child with a new unique key, which becomes the Question's key in
        // onChildAdded.
        wallQuestionRef.push().setValue(qMap);

        return true;
    }

    @Override
    public void onDestroy() {

        // Removing the listener from the reference also detaches it from the ordered, limited
        // query it was added to.
        if(wallQuestionRef!=null && eventListener!=null)
        {
            wallQuestionRef.removeEventListener(eventListener);
        }

        super.onDestroy();
    }
}
