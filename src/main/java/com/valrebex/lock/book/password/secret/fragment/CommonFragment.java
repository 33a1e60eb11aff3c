/*
 * Shows a single-column list whose rows come from MyAdapter, keyed by an "id" string taken from
 * the fragment's arguments. onCreateView inflates the layout, stores the id, looks up the
 * RecyclerView and then calls getData, which must come after the lookup because it sets the layout
 * manager and adapter on that RecyclerView.
 */
package com.valrebex.lock.book.password.secret.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.adapter.MyAdapter;

public class CommonFragment extends Fragment {

    private String title;
    private RecyclerView ll_main;
    /**
     * Read from the "id" argument on each onCreateView and passed unchanged to MyAdapter, which
     * decides from it what the list shows.
     */
    public String id;

    private void findView(View view) {
        ll_main = view.findViewById(R.id.ll_main);
    }
    private void initAction() {
    }

    public void getData() {
        // A grid with a span count of 1 lays the rows out as a plain vertical list.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        ll_main.setLayoutManager(manager);
        // A new adapter is built on every call, so calling getData again replaces the list with a
        // fresh one for the current id.
        MyAdapter adapter = new MyAdapter(getActivity().getApplicationContext(), id);
        ll_main.setAdapter(adapter);
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one, container, false);
        // The fragment must be given arguments holding an "id" string through setArguments before
        // its view is created.
        this.id = getArguments().getString("id");
        this.findView(view);
        this.initAction();
        this.getData();
        return view;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
