package com.fenterix.verryhappyzone.waterfall;

/**
 * 存放一些常量数据，如定义展示多少栏，为展示图片移动到相应位置做准备的一些常量
 * 
 * 
 */
public class Constants
{
	/**
	 * 设置瀑布流总的列数
	 */
	public static final int COLUMN_COUNT = 2;

	/**
	 * 设置分页载入图片的相关参数 PICTURE_TOTAL_COUNT：设置总共的图片数量 PICTURE_COUNT_PER_LOAD：设置每页载入的图片数量
	 */
	public static final int PICTURE_TOTAL_COUNT = 10000, PICTURE_COUNT_PER_LOAD = 30;

	/**
	 * 防止多次进入Handler中线程的延时 MESSAGE_DELAY：设置延时的时间 HANDLER_WHAT：设置传入Handler的对象的what值
	 */
	public final static int MESSAGE_DELAY = 200, HANDLER_WHAT = 1;

}
