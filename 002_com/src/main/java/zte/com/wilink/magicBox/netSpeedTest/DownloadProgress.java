/*
 * Mutable holder of speed-test results. Speeds are in KB/s, and totalSize stays 1024 until a
 * download sets it.
 */
package zte.com.wilink.magicBox.netSpeedTest;

/**
 * 下载进度信息
 * */
public class DownloadProgress {
	// 下载速度，单位：KB/s

	public float averageSpeed = 0f;

	public float peakSpeed = 0f;

	public float currentSpeed = 0f;

	// 和网速测试相关的字段
	// 读取的字节数
	public long bytesRead = 0L;
	// 下载的文件的尺寸大小
	public int totalSize = 1024;
	public int sampleCount = 0;
	public int progressPercent = 0;
	public String latencyText;
}
