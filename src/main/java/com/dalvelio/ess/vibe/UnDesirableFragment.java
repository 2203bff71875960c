package com.dalvelio.ess.vibe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.adapter.PtclValuesAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Second page of string values, shown the same way as the first, using its own layout. The values
 * are kept in the arguments under "items".
 */
public class UnDesirableFragment extends Fragment {
    private List<String> items;
    private PtclValuesAdapter adapter;

    public UnDesirableFragment() {
    }

    public UnDesirableFragment(List<String> items) {
        Bundle arguments = new Bundle();
        // Callers must pass an ArrayList; any other List type fails this cast with
        // ClassCastException.
        arguments.putStringArrayList("items", (ArrayList<String>) items);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list comes from the arguments so that it survives the fragment being re-created
        // through the empty constructor.
        items = getArguments().getStringArrayList("items");
        View rootView = inflater.inflate(R.layout.fragment_un_desirable, container, false);
        RecyclerView rv = rootView.findViewById(R.id.rvPtclValues);
        adapter = new PtclValuesAdapter(items);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        rv.addItemDecoration(dividerItemDecoration);
        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
        return rootView;
    }

}
