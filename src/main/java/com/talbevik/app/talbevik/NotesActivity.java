/*
 * Builds a vertical list of notes with NotesListAdapter and no other data source. Up goes back,
 * and the finish broadcast, registered in onCreate and released in onDestroy, closes the screen.
 */
package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.google.gson.JsonArray;
import com.talbevik.app.talbevik.adapter.NotesListAdapter;

/**
 * Notes of a dealer. There is no notes request in HttpService, so the list gets an empty array;
 * NotesListAdapter draws its fixed rows anyway.
 */
public class NotesActivity extends BaseActivity {

    public RecyclerView list;
    public NotesListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();
        setContentView(R.layout.activity_notes);
        initToolbar(false, true);
        setTitle("Notes");

        list = (RecyclerView) findViewById(R.id.notesList);
        list.setLayoutManager(new LinearLayoutManager(this));
        // An empty JsonArray rather than null, so the adapter always receives an array object to
        // work with.
        adapter = new NotesListAdapter(this, new JsonArray());
        list.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }
}
