/*
 * Keeps named timing entries in a list for recording total durations or begin/end spans and
 * printing them. Since NO_LOG is true and nothing changes it, every method except getCurTime
 * returns at once without touching the list.
 */
package com.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用于统计各个功能
 */
public class TimeCount {
	private static boolean NO_LOG = true;
	static class TimeData
	{
		String title;
		long time;
	}
	private static TimeCount intance = new TimeCount();
	public static  TimeCount getInstance()
	{
		return intance;
	}

	/**
	 * Raw list of TimeData, searched linearly by title; each title appears at most once because
	 * entries are only added when no match is found.
	 */
	private 		List 		timeList = new ArrayList();
	private TimeCount()
	{

	}

	/**
	 * 记录一个节点总的执行时间
	 * @param title ：功能点名称
	 * @param time : 单次执行的时间
	 * @return 是否成功
	 */
	public boolean addDurTimeByTitle(String title, long time)
	{
		if(NO_LOG)
			return true;
		Iterator  iterator = timeList.iterator();
		TimeData td;
		while(iterator.hasNext())
		{
			td = (TimeData)iterator.next();
			if(td.title.equals(title))
			{
				// Durations accumulate per title: adding "load" with 5 and then with 7 leaves 12.
				td.time += time;
				return true;
			}
		}
		td = new TimeData();
		td.title = title;
		td.time = time;
		timeList.add(td);
		return true;
	}

	public void  clearRecords()
	{
		if(NO_LOG)
			return ;
		timeList.clear();
	}
	/**
	 * 获得当前时间
	 * @return ms
	 */
	public long getCurTime()
	{
		return System.currentTimeMillis();
	}


	/**
	 * 打印所有统计的调用的耗时情况
	 */
	public void printAllTimeRecords()
	{
		if(NO_LOG)
			return ;
		TimeData td;
		System.out.println("TimeCount records start");
		for(int t = 0;t <  timeList.size(); t++)
		{
			td = (TimeCount.TimeData)timeList.get(t);
			System.out.println(td.title+":"+td.time);
		}
	}

	/**
	 *  记录开始时间
	 * @param title 要统计的标题
	 */
	public void recordTimeBegin(String title)
	{
		if(NO_LOG)
			return ;
		Iterator  iterator = timeList.iterator();
		TimeData td;
		while(iterator.hasNext())
		{
			td = (TimeData)iterator.next();
			if(td.title.equals(title))
			{

				// A restart overwrites the same field with the new start timestamp.
				td.time = getCurTime();
				return ;
			}
		}
		td = new TimeData();
		td.title = title;
		td.time = getCurTime();
		timeList.add(td);
	}

	/**
	 * 记录结束时间
	 * @param title 要统计的标题
	 */
	public void recordTimeEnd(String title)
	{
		if(NO_LOG)
			return ;
		Iterator  iterator = timeList.iterator();
		TimeData td;
		while(iterator.hasNext())
		{
			td = (TimeData)iterator.next();
			if(td.title.equals(title))
			{
				// The start timestamp is replaced by the elapsed time: begun at 1000 ms and ended
				// at 1250 ms gives 250.
				td.time = getCurTime() - td.time;

			}
		}
	}
}
