package com.weather.live.LiveWeather.extra;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class CsvFileReader {

    /**
     * Reads one CsvModel per non-empty row, holding the row's first comma-separated field. A
     * missing or unreadable file gives an empty list.
     */
    public static ArrayList<CsvModel> readCsvFile(String path) {
        ArrayList<CsvModel> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    // Only the first field is kept, so "48.8566,x" gives "48.8566"; a line without
                    // commas is kept whole, trimmed.
                    rows.add(new CsvModel(line.split(",")[0].trim()));
                }
            }
        } catch (IOException e) {
            // Rows read before the failure stay in the returned list.
            Log.e("CsvFileReader", e.toString());
        }
        return rows;
    }
}
