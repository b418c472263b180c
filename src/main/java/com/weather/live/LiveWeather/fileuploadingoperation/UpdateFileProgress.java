package com.weather.live.LiveWeather.fileuploadingoperation;

// Callback for reporting upload progress.
public interface UpdateFileProgress {

    /**
     * Parameter order is percent, then the index of the file in progress, then the total file
     * count.
     */
    public void UpdateProcess(int percent, int index, int totalfileuplaod);

}
