/*
 * Downloads a chart as JSON off the UI thread, fills the chart screen's entry list from it, then
 * updates that screen. doInBackground passes the URL to parseChart, which returns 1 on success or
 * 0 on any failure. onPostExecute hands that code to showResult, which hides the centre text and
 * refreshes the adapter on 1, or shows a toast otherwise.
 */
package com.zenretia.gtmusic;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.zenretia.gtmusic.util.NetUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartLoadTask extends AsyncTask<String, Object, Object> {
    
    final BbChart100 chart;
    public ChartLoadTask(BbChart100 c) {
        chart = c;
    }
    
    @Override
    public Object doInBackground(String ... args) {
        return parseChart(args);
    }
    
    @Override
    public void onPostExecute(Object result) {
        showResult((Integer)result);
    }
    

    public Integer parseChart(String... params) {        
        // params[0] is the url
        String resultString = NetUtils.downloadText(params[0]);
        if (resultString != null) {
            JSONArray jarray = null;
            try {
                // Text that is not a JSON array fails here, before anything is added to the chart.
                jarray = new JSONArray(resultString);
            } catch (Exception e) {
                e.printStackTrace();
                return 0; 
            }
            // each Json object holds a song title and an artist
            int length = jarray.length();
            for(int i = 0;i < length; ++i){
                try {
                    JSONObject songinfo = jarray.getJSONObject(i);
                    ChartEntry entry = new ChartEntry(chart);
                    entry.title = songinfo.getString("song");
                    entry.artist = songinfo.getString("artist");
                    // Entries are appended one by one, so a bad element at index 3 returns 0 with
                    // entries 0 to 2 already added.
                    chart.entries.add(entry);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
            return 1;
            
        } else {
            return 0;
        }
    }

    public void showResult (Integer result) {
        // The null check comes first because comparing a null Integer with 1 would unbox it and
        // throw.
        if (result != null && result == 1) {
            try {
                chart.findViewById(R.id.center_text).setVisibility(View.GONE);

                chart.chartAdapter.refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(chart, "Network service not available, please try again.", Toast.LENGTH_SHORT).show();
        }
    }


}
