/*
 * Shows a single-column list filled by a MyAdapter built with the fixed key "Home". getInstance
 * records the position both in the arguments and in the shared Share.position field. onCreateView
 * only inflates the layout. onViewCreated then finds the RecyclerView, attaches the layout manager
 * and adapter through getData, and makes the list visible.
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
import com.valrebex.lock.book.password.secret.utils.Share;

public class HomeFragment extends Fragment {
    private RecyclerView ll_main;
    String title;
    /**
     * Never assigned here; the position reaches this class only through the arguments bundle and
     * Share.position.
     */
    private int position;

    public static Fragment getInstance(int position) {
        Fragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        // Writes to shared static state, so the most recently created instance's position is the
        // one left in Share.position.
        Share.position = position;
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setContentView() {
        ll_main.setVisibility(View.VISIBLE);

    }

    public void getData() {

        // A span count of 1 lays the rows out as a vertical list.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        ll_main.setLayoutManager(manager);
        MyAdapter adapter = new MyAdapter(getActivity().getApplicationContext(), "Home");
        ll_main.setAdapter(adapter);
    }


    public String getTitle() {
        return title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_one, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ll_main = view.findViewById(R.id.ll_main);
        // ll_main must be assigned before getData and setContentView run, since both use it.
        getData();
        setContentView();
    }


    public void setTitle(String title) {
        this.title = title;
    }

}
