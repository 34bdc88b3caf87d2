/*
 * Represents one file download split into byte ranges, one per worker thread. The constructor
 * fetches the file's details through FileInfoFetcher and marks the session valid only if they pass
 * a check; only then are the thread count and ranges set up. createFile preallocates the target
 * file. Workers report progress through addBytes, and a monitoring caller polls updateSpeed,
 * updatePeak and setAverageSpeed to derive the interval, peak and average speeds, all in KB.
 */
package zte.com.wilink.magicBox.netSpeedTest;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class DownloadSession
{
    private DownloadInfo fileInfo;
    /**
     * Each row is {start offset, length} for one worker. The lengths add up to the file size, and
     * a row can have length 0 when the file has fewer bytes than there are workers.
     */
    private long[][] ranges;
    private int threadCount;
    private String filePath;
    private volatile long downloadedBytes; // read by the progress thread while the workers add to it
    private float speedKb;
    private float averageSpeed;
    private float maxSpeed = 0;
    /**
     * Byte count seen at the previous updateSpeed call. It is the baseline for the next interval.
     */
    private long lastBytes;
    private boolean paused;
    private volatile boolean finished;
    private boolean valid;
    private int index;
    private String url;

    public DownloadSession(String url, String dir, int threadCount)
    {
        fileInfo = FileInfoFetcher.fetch(url);
        // A session counts as usable only when index is 1 and the size is positive. Otherwise
        // valid stays false and url and ranges remain null.
        if (fileInfo.index != 1 || fileInfo.count <= 0L)
        {
            valid = false;
        } else
        {
            this.url = url;
            valid = true;
            // This call must come after valid is set to true, because setThreadCount does nothing
            // while valid is false. It must also come before initRanges, which divides by
            // threadCount.
            setThreadCount(3);
            initRanges();
        }
    }

    private void setThreadCount(int threadCount)
    {
        if (valid)
        {
            // An empty file name forces a single thread. Counts outside 1..10 fall back to 3.
            if (fileInfo.name.equals(""))
            {
                this.threadCount = 1;
            } else
            if (threadCount <= 0 || threadCount > 10)
            {
                this.threadCount = 3;
            } else
            {
                this.threadCount = threadCount;
            }
        }
    }

    private void initRanges()
    {
        ranges = new long[threadCount][2];
        long blockSize;
        // The +1 makes the blocks cover any remainder. For example, size 10 with 3 threads gives
        // blockSize 4, so the ranges are [0,4], [4,4] and [8,2].
        blockSize = fileInfo.count / threadCount + 1L;
        long currentCount = fileInfo.count;
        for (int i = 0; i < threadCount; i++)
        {
            currentCount -= blockSize;
            ranges[i][0] = i * blockSize;
            ranges[i][1] = blockSize;
            if (currentCount < 0)
            {
                // The last block overshoots the file, so its length is cut back by the overshoot.
                // It is never negative: size 2 with 3 threads gives a zero-length third range.
                ranges[i][1] = Math.max(0L, blockSize + currentCount);
            }
        }
    }

    public String getUrl()
    {
        return url;
    }

    public void setAverageSpeed(int timeused)
    {
        // A zero duration is treated as 1 so the division below stays finite.
        if (timeused == 0)
            timeused = 1;
        
        // Computes KB downloaded, rounded to two decimals, per unit of timeused. For example,
        // 1048576 bytes over 4 gives 102400 / 400 = 256.0.
        averageSpeed = (Math.round(downloadedBytes / 1024F * 100F)) / (timeused * 100F);
    }

    /**
     * Synchronized because several workers may add at once. volatile alone does not make +=
     * atomic, so updates could be lost without it.
     */
    public synchronized void addBytes(long add)
    {
        downloadedBytes += add;
    }

    public void setFinished(boolean finished)
    {
        this.finished = finished;
    }

    public boolean createFile(String filename)
    {
        File file = new File(filename);
        boolean result = false;
        try
        {
            RandomAccessFile accessFile;
            accessFile = new RandomAccessFile(file, "rw");
            try
            {
                // The file is preallocated to the full size so that each worker can write at its
                // own range offset.
                accessFile.setLength(fileInfo.count);
            } finally
            {
                accessFile.close();
            }
            // filePath is recorded only after the file was sized successfully, so it stays null on
            // failure.
            filePath = filename;
            result = true;
        } catch (IOException ex)
        {
            result = false;
        }
        return result;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }

    public int getThreadCount()
    {
        return threadCount;
    }

    public boolean isValid()
    {
        return valid;
    }

    public long getSize()
    {
        return fileInfo.count;
    }

    public String getFileName()
    {
        return fileInfo.name;
    }

    public HashMap getHeaders()
    {
        return fileInfo.headers;
    }

    public long getDownloadedBytes()
    {
        return downloadedBytes;
    }

    public float getSpeedKb()
    {
        return speedKb;
    }

    public void updateSpeed()
    {
        // Gives the KB received since the last call, rounded to two decimals. For example, 51200
        // new bytes gives 50.0.
        speedKb = (downloadedBytes - lastBytes) / 1024F;
        lastBytes = downloadedBytes;
        speedKb = Math.round(speedKb * 100F) / 100F;
    }

    public float getAverageSpeed()
    {
        return averageSpeed;
    }

    public float getMaxSpeed()
    {
        return maxSpeed;
    }

    public void updatePeak()
    {
        // Compares against the value from the latest updateSpeed, so call this after updateSpeed.
        if (speedKb > maxSpeed)
        {
            maxSpeed = speedKb;
        }
    }

    public int getIndex() {
      return index;
    }

    public long[][] getRanges()
    {
        return ranges;
    }

    public boolean isFinished()
    {
      return finished;
    }

    public boolean isPaused() {
      return paused;
    }

    @Override
    public String toString()
    {
        return filePath;
    }
}
