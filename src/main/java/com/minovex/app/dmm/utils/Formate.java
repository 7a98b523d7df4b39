/*
 * Builds today's date as a Chinese year-month-day string in the fixed GMT+8 zone, whatever the
 * device's zone.
 */
package com.minovex.app.dmm.utils;

import java.util.Calendar;
import java.util.TimeZone;

public class Formate {
	
	private static String mYear;
	private static String mMonth;
	private static String mDay;
	private static String mWay;
	
	public static String StringData(){
		
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		mYear=String.valueOf(c.get(Calendar.YEAR));
		mMonth=String.valueOf(c.get(Calendar.MONTH)+1);//获取月份，0表示1月
		mDay=String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, mapped to 天 and then 一 through 六,
		// and is held in the static field mWay.
		mWay=String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		if("1".equals(mWay)){
			mWay="天";
		}else if("2".equals(mWay)){
			mWay="一";
		}else if("3".equals(mWay)){
			mWay="二";
		}else if("4".equals(mWay)){
			mWay="三";
		}else if("5".equals(mWay)){
			mWay="四";
		}else if("6".equals(mWay)){
			mWay="五";
		}else if("7".equals(mWay)){
			mWay="六";
		}
		
		// Parts are not zero-padded, so month 3, day 5 gives "3月5日".
		return mYear + "年" + mMonth + "月" + mDay + "日";
	}

}
