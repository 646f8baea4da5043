/*
 * Builds the rows of the recording list, showing each item's name with a stop icon while it plays
 * and a play icon otherwise.
 */
package com.studio.ptd.instrument.recordaudio;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ptdstudio.moderncajon.R;

import java.util.ArrayList;

public class RecordAdapter extends ArrayAdapter<RecordItem> {
    Activity activity = null;
    ArrayList<RecordItem> records = null;
    boolean selected = false;
    int layoutId;

    public RecordAdapter(Activity activity, int layoutId, ArrayList<RecordItem> records) {
        super(activity, layoutId, records);
        this.activity = activity;
        this.records = records;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call and convertView is not reused, so after
        // notifyDataSetChanged each icon shows the item's current playing flag.
        View row = inflater.inflate(layoutId, null);
        // With an empty list or a negative position nothing is bound, and the row is returned as
        // inflated, without a name or icon.
        if (records.size() > 0 && position >= 0) {
            TextView name = row.findViewById(R.id.tvAudioName);
            RecordItem record = records.get(position);
            name.setText(record.getName());
            ImageView play = row.findViewById(R.id.imgPlay);
            play.setBackgroundResource(record.isPlaying() ? R.drawable.stop : R.drawable.play);
        }
        return row;
    }
}
