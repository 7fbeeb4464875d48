/*
 * Lists RecordData entries as radio-button rows so one record can be picked; each row shows song
 * name, singer and score. The chosen record's id lives in bestKok. Tapping a row or its radio
 * button stores that id, writes the row position to MotifyInfoActivity.index and calls
 * notifyDataSetChanged, so every row rebinds and only the matching id stays checked. Until the
 * first tap, MotifyInfoActivity.recordId can override bestKok when firstOpenBestDlg is false.
 */
package com.garreno.ntc.kok.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garreno.ntc.kok.MotifyInfoActivity;
import com.garreno.ntc.kok.R;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.parser.SongData;

import java.util.List;

public class BestKokdapter extends BaseAdapter {
    private List recordList;

    private Context context;

    /**
     * Id of the currently selected record; when it is null or empty, no row is checked by this
     * field.
     */
    String bestKok;

    /**
     * Set to the most recent instance built with the three-argument constructor.
     */
    private static BestKokdapter bestKokdapter;

    /**
     * Becomes true after the first tap in this adapter and is never reset here, which turns off
     * the recordId override in getView.
     */
    boolean choose = false;

    /**
     * Leaves recordList null, so the list stays empty until setData supplies records.
     */
    public BestKokdapter(Context context) {
        this.context = context;

    }

    public BestKokdapter(Context context, List data, String bestKok) {
        this.context = context;
        this.recordList = data;
        this.bestKok = bestKok;
        bestKokdapter = this;
    }

    @Override
    public int getCount() {
        return this.recordList == null ? 0 : this.recordList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup convertView1) {
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.bestkok_dialog_listitem, null);
        }

        TextView song_name = (TextView) convertView.findViewById(R.id.bestkok_dialog_song);
        TextView singer = (TextView) convertView.findViewById(R.id.bestkok_dialog_singer);
        TextView record_score = (TextView) convertView.findViewById(R.id.bestkok_dialog_score);
        final RecordData data = (RecordData) this.recordList.get(position);

        SongData songData = data.songData;
        // Without song data, the row shows fixed placeholder texts and a score of zero.
        if (songData == null) {
            song_name.setText("song");
            singer.setText("singer");
            record_score.setText("0");
        } else {
            song_name.setText(songData.songName);
            singer.setText(songData.singer);
            record_score.setText("" + ((RecordData) this.recordList.get(position)).score);
        }

        RadioButton checked = (RadioButton) convertView.findViewById(R.id.bestkok_dialog_radiobtn);

        if (TextUtils.isEmpty(bestKok)) {
            checked.setChecked(false);
        } else if (bestKok.equals(data.id)) {
            checked.setChecked(true);
        } else {
            checked.setChecked(false);
        }

        // Runs after the bestKok check and replaces its result. While choose is false and
        // firstOpenBestDlg is false, the record whose id equals MotifyInfoActivity.recordId is the
        // one checked.
        if (!TextUtils.isEmpty(MotifyInfoActivity.recordId) && !choose && !MotifyInfoActivity.firstOpenBestDlg) {
            if (MotifyInfoActivity.recordId.equals(data.id)) {
                checked.setChecked(true);
            } else {
                checked.setChecked(false);
            }
        }

        // Final copy of the position so both click listeners can record it.
        final int a = position;

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                bestKok = data.id;
                MotifyInfoActivity.index = a;
                notifyDataSetChanged();
                choose = true;
            }

        });

        // The radio button gets the same handler as the row, so tapping the button directly also
        // selects this record.
        checked.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                bestKok = data.id;
                MotifyInfoActivity.index = a;
                notifyDataSetChanged();
                choose = true;
            }

        });

        return convertView;
    }

    public void setData(List data) {
        this.recordList = data;
    }
}
