/*
 * Shows the titles array as a plain list. A tap starts the activity whose fully qualified class
 * name sits at the same index of the classes array, so both arrays must have the same order and
 * length.
 */
package com.syleto.purple.wallpaper.hd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The main screen: lists the entries of activity_000_classes by title and opens the one chosen. */
public class activity_000 extends AppCompatActivity implements AdapterView.OnItemClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.activity_000_titles)));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String className = getResources().getStringArray(R.array.activity_000_classes)[position];
        // setClassName with this context targets the app's own package, so each entry must be the
        // full class name of an activity declared in it.
        startActivity(new Intent().setClassName(this, className));
    }
}
